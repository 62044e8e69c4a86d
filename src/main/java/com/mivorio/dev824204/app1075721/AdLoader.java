/*
 * Keeps one static InterstitialHelper and sends banner loads, interstitial loads and interstitial
 * shows through it. A banner lives as the first child of a caller's LinearLayout.
 * createInterstitial must run first, from MivorioApplication.onCreate, because the other
 * interstitial methods read interstitialHelper with no null check.
 */
package com.mivorio.dev824204.app1075721;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivorio.dev824204.app1075721.ads.AdSizes;

import adnetwork.BannerView;

/**
 * Puts the ad network's banner into a screen and drives the app's one interstitial.
 */
public final class AdLoader {
    /**
     * Set only by createInterstitial; tests read it and change its adState directly.
     */
    static InterstitialHelper interstitialHelper;

    /**
     * Each call builds a new helper, which registers its own audio receiver.
     */
    static void createInterstitial(Context context) {
        interstitialHelper = new InterstitialHelper(context);
    }

    /**
     * Loads the banner of the layout, first adding one when the layout has none.
     */
    public static void loadBannerAd(Activity activity, LinearLayout layout, AdSizes size) {
        // Only an empty layout gets a banner, so repeated calls reuse the same BannerView.
        if (layout.getChildCount() == 0) {
            layout.addView(new BannerView(activity, size.height),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ((BannerView) layout.getChildAt(0)).loadAd();
    }

    static void loadInterstitialAd() {
        // An ad that is ready or still loading counts as available, so repeated calls never start
        // a second load.
        if (!interstitialHelper.isAdAvailable()) {
            interstitialHelper.loadAd();
        }
    }

    /**
     * Shows the interstitial where it may be shown; the action runs as the ad state says.
     */
    static void showInterstitial(Activity activity, Runnable action) {
        // A disabled helper or a finishing activity shows no ad, and the action runs at once.
        if (!interstitialHelper.canShowAd(activity)) {
            action.run();
        } else if (interstitialHelper.showAd(action)) {
            interstitialHelper.show();
        }
    }

    /**
     * An interstitial has done its part: the next one is loaded.
     */
    public static void onInterstitialDone() {
        loadInterstitialAd();
    }
}
