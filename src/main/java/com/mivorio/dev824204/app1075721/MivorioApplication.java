/*
 * onCreate stores the instance before it creates the interstitial, so static helpers such as
 * SdkHelper and WallpaperHelper can get a context. getInstance returns null until onCreate has
 * run.
 */
package com.mivorio.dev824204.app1075721;

import android.app.Application;

/**
 * The application. Keeps its one instance for code that has no context of its own, and makes the
 * app's interstitial.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        AdLoader.createInterstitial(this);
    }
}
