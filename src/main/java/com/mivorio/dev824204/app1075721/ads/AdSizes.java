/*
 * Each constant carries the height that AdLoader.loadBannerAd gives a new BannerView.
 */
package com.mivorio.dev824204.app1075721.ads;

/**
 * Banner sizes, by height in dp.
 */
public enum AdSizes {
    Banner(50);

    public final int height;

    AdSizes(int height) {
        this.height = height;
    }
}
