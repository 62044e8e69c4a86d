/*
 * Answers from the WallpaperManager of the application instance, so MivorioApplication.onCreate
 * must have run first.
 */
package com.mivorio.dev824204.app1075721;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the platform the app runs on can do.
 */
public final class SdkHelper {
    /**
     * True where the device has no wallpaper, or its policy forbids the app to set one.
     */
    public static boolean isWallpaperUnsupported() {
        // isSetWallpaperAllowed exists only from API 24 (N), so earlier devices count as
        // supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
