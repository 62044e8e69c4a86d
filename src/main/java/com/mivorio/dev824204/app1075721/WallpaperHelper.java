/*
 * Each check asks the application's PackageManager whether any activity resolves the intent, so an
 * action is offered only when something can answer it. handleFallback starts the picker without
 * checking, so canHandleFallback should be true first.
 */
package com.mivorio.dev824204.app1075721;

import android.app.Activity;
import android.content.Intent;

/**
 * Ways to set a wallpaper through other apps.
 */
public final class WallpaperHelper {
    /**
     * True when an app takes an image through ACTION_ATTACH_DATA ("set as").
     */
    public static boolean supportsChooser() {
        return canResolve(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when a wallpaper picker takes ACTION_SET_WALLPAPER.
     */
    public static boolean canHandleFallback() {
        return canResolve(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Offers the wallpaper picker, where the user sets the wallpaper.
     */
    public static void handleFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean canResolve(Intent intent) {
        // resolveActivity matches only filters in CATEGORY_DEFAULT and returns null when none
        // fits.
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }
}
