/*
 * Plain int codes for InterstitialHelper.adState; AdsTest traces when each one runs the action.
 */
package com.mivorio.dev824204.app1075721;

/**
 * When InterstitialHelperBase runs the action it holds, relative to the interstitial.
 */
public final class AdState {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_CLOSE = 2;
    public static final int ON_CLOSE_OR_FAILURE = 3;
}
