/*
 * Base class for interstitial ad helpers. A caller hands showAd the action to run around an ad,
 * and the subclass's getAdState decides whether it runs at once, after the ad closes, or after it
 * closes or fails. Each of these paths reports to AdLoader that the interstitial is done. Static
 * fields hold audio state shared by every helper, which AudioServiceReceiver updates.
 */
package com.mivorio.dev824204.app1075721;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase
{
    boolean enabled = true;
    private Runnable pendingAction;
    static Context appContext = null;

    static LocalBroadcastManager localBroadcastManager = null;
    static AudioServiceReceiver audioReceiver;
    static AudioItem lastAudioItem = null;
    static boolean audioPaused;

    protected abstract boolean canShowAd(Activity activity);

    /**
     * Runs the stored action at most once; it is cleared afterwards, so a second call does nothing
     * until showAd stores a new action.
     */
    private void runPendingAction()
    {
        if (pendingAction != null)
        {
            pendingAction.run();

            pendingAction = null;
        }
    }

    /**
     * BEFORE_SHOW runs the action immediately. Then, if no ad is ready or the state is AFTER_SHOW,
     * the action runs now; if it already ran, it has been cleared and is not repeated. Returns
     * whether an ad is ready, and when one is ready in the ON_CLOSE or ON_CLOSE_OR_FAILURE state,
     * the action waits for onAdClosed or onAdFailed.
     */
    public final boolean showAd(Runnable action)
    {
        boolean result = false;

        pendingAction = action;

        final int adState = getAdState();
        if (adState == AdState.BEFORE_SHOW)
        {
            runPendingAction();

            AdLoader.onInterstitialDone();
        }

        result = isAdReady();
        if (!result || getAdState() == AdState.AFTER_SHOW)
        {
            runPendingAction();

            AdLoader.onInterstitialDone();
        }

        return result;
    }

    /**
     * Both ON_CLOSE and ON_CLOSE_OR_FAILURE run the waiting action on close, and AdLoader is told
     * the interstitial is done in every state.
     */
    protected final void onAdClosed()
    {
        final int adState = getAdState();

        if (adState == AdState.ON_CLOSE || adState == AdState.ON_CLOSE_OR_FAILURE)
        {
            runPendingAction();
        }

        AdLoader.onInterstitialDone();
    }

    /**
     * Only ON_CLOSE_OR_FAILURE runs the waiting action on failure; in ON_CLOSE it stays stored.
     */
    protected final void onAdFailed()
    {
        final int adState = getAdState();

        if (adState == AdState.ON_CLOSE_OR_FAILURE)
        {
            runPendingAction();
        }

        AdLoader.onInterstitialDone();
    }

    protected void onAdOpened()
    {
    }

    protected abstract int getAdState();

    protected abstract void loadAd();

    protected abstract boolean isAdAvailable();

    protected abstract boolean isAdLoading();
    protected abstract boolean isAdReady();

    /**
     * When the broadcast's audio state is Paused and audioPaused is set, stores the intent's audio
     * item in lastAudioItem and clears the flag; every other state is ignored.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null || !"".equals(intent.getAction()))
            {
                return;
            }

            final String audioStateExtra = intent.getStringExtra("");

            final AudioHelper.AudioState audioState = AudioHelper.AudioState.valueOf(audioStateExtra);

            switch (audioState)
            {
                case Paused:
                    if (audioPaused)
                    {
                        lastAudioItem = intent.getParcelableExtra("");

                        audioPaused = false;
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
