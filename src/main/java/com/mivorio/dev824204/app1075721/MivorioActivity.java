/*
 * Template for the app's screens. onCreate applies the theme overlay, window background and
 * content view, sets up the action bar from the subclass's answers, then posts one delayed
 * interstitial load. Back and Up both go through onBackPressed, which on detail screens hands the
 * real back step to AdLoader.showInterstitial. NavigationHelper checks whether a declared parent
 * class is an activity of this app.
 */
package com.mivorio.dev824204.app1075721;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: the detail style overrides, the content view, the action bar with Up
 * when the parent screen is reachable, a delayed ad load, and the interstitial when the user
 * leaves a detail screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    /**
     * AdsTest idles two seconds to get past this delay.
     */
    private static final long AD_LOAD_DELAY_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay must be in the theme before setContentView inflates any view, or those views
        // keep the plain theme; passing true forces the style's values over the theme's own.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }

        super.onCreate(savedInstanceState);

        if (getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawableResource(R.color.window_color);
        }

        setContentView();

        // getSupportActionBar is null when the theme has no action bar; then neither Up nor hide
        // applies.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                // Up shows only when isParentReachable is true; GalleryTest sees it off until a
                // parent activity is registered.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }

        // new Handler() uses the looper of the thread running onCreate, the main thread, so
        // onDelayedAdLoad runs there a second later.
        new Handler().postDelayed(this::onDelayedAdLoad, AD_LOAD_DELAY_MILLIS);
    }

    protected abstract void setContentView();

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * The style applied over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Runs once, a little after the screen is created.
     */
    public void onDelayedAdLoad() {
        AdLoader.loadInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        if (isDetailActivity()) {
            // The real back step goes in as the action, so leaving follows the ad state; with
            // ON_CLOSE the screen stays open until the ad closes.
            AdLoader.showInterstitial(this, super::onBackPressed);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Up leaves the screen for the parent that opened it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks Up as handled, so the support library adds no navigation of its
        // own, and the interstitial applies to Up as well.
        onBackPressed();
        return true;
    }

    public static class NavigationHelper {
        /**
         * True only when a class named by the activity's getParentClassNamesArray is an activity of
         * this app. The navigation style does not change the answer.
         */
        public boolean isParentReachable(MivorioActivity activity, String style) {
            // Names are tried in array order and the first one found wins; an empty array gives
            // false.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    // The ComponentName uses this app's package, and getActivityInfo throws
                    // NameNotFoundException for a class that is not declared there.
                    activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // not an activity of this app: try the next name
                }
            }

            return false;
        }
    }
}
