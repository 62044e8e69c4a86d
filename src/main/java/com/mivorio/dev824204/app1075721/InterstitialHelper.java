/*
 * Adapts the ad network's Interstitial to InterstitialHelperBase. The base class's abstract hooks
 * call into interstitial, and the network's listener callbacks are passed to the base's
 * onAdOpened, onAdClosed and onAdFailed. The constructor fills the inherited context, broadcast
 * manager and receiver fields, then registers the receiver with the app's LocalBroadcastManager.
 */
package com.mivorio.dev824204.app1075721;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import adnetwork.Interstitial;

/**
 * The app's interstitial, over the ad network's. It registers the audio receiver, which keeps the
 * playing item when an opened ad pauses the audio.
 */
class InterstitialHelper extends InterstitialHelperBase implements Interstitial.Listener {
    /**
     * The base class reads this through getAdState. It starts at ON_CLOSE_OR_FAILURE, so a held
     * action runs once the ad closes or fails.
     */
    int adState = AdState.ON_CLOSE_OR_FAILURE;
    /**
     * Passes this as its listener, so onOpened, onClosed and onFailed below are its callbacks.
     */
    final Interstitial interstitial = new Interstitial(this);

    InterstitialHelper(Context context) {
        appContext = context.getApplicationContext();
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        audioReceiver = new AudioServiceReceiver();
        localBroadcastManager.registerReceiver(audioReceiver, new IntentFilter(""));
    }

    void show() {
        interstitial.show();
    }

    @Override
    protected boolean canShowAd(Activity activity) {
        // enabled is inherited; a finishing activity never gets an ad.
        return enabled && !activity.isFinishing();
    }

    @Override
    protected int getAdState() {
        return adState;
    }

    @Override
    protected void loadAd() {
        interstitial.load();
    }

    @Override
    protected boolean isAdAvailable() {
        // A load in progress counts too, which keeps AdLoader.loadInterstitialAd from starting a
        // second one.
        return isAdReady() || isAdLoading();
    }

    @Override
    protected boolean isAdLoading() {
        return interstitial.isLoading();
    }

    @Override
    protected boolean isAdReady() {
        return interstitial.isLoaded();
    }

    @Override
    protected void onAdOpened() {
        // Raises the flag the audio receiver checks; in AdsTest the next Paused broadcast then
        // replaces the kept item and clears the flag.
        audioPaused = true;
    }

    @Override
    public void onOpened() {
        onAdOpened();
    }

    @Override
    public void onClosed() {
        onAdClosed();
    }

    @Override
    public void onFailed() {
        onAdFailed();
    }
}
