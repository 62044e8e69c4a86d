/*
 * Robolectric tests of the ad flow on the gallery screen: the banner, the delayed interstitial
 * load, the timing of the held back action under each AdState, and how an opened ad marks audio as
 * paused. The tests set adState on AdLoader.interstitialHelper and call close or fail on its
 * interstitial to play the network's callbacks. Each test launches its own gallery.
 */
package com.mivorio.dev824204.app1075721;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** Starts the gallery and lets its delayed ad load run. */
    private static Gallery228509_Content startWithAdLoaded() {
        Gallery228509_Content activity = GalleryTest.start(null).get();
        // Two seconds gets past the one-second delay posted in MivorioActivity.onCreate, so the
        // interstitial has loaded.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void galleryShowsOneBannerAfterCreateAndAfterTheDelayedLoad() {
        Gallery228509_Content activity = GalleryTest.start(null).get();
        LinearLayout adLayout = activity.findViewById(R.id.contentAdLayout);
        assertEquals(1, adLayout.getChildCount());
        assertEquals("Ad", ((TextView) adLayout.getChildAt(0)).getText().toString());
        // Before the delay the banner is there but no interstitial is ready.
        assertFalse(AdLoader.interstitialHelper.isAdReady());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Still one child, because loadBannerAd adds a banner only to an empty layout.
        assertEquals(1, adLayout.getChildCount());
        assertTrue(AdLoader.interstitialHelper.isAdReady());
    }

    @Test
    public void leavingTheGalleryWaitsForTheAdToClose() {
        Gallery228509_Content activity = startWithAdLoaded();
        // ON_CLOSE holds the back action until the ad closes.
        AdLoader.interstitialHelper.adState = AdState.ON_CLOSE;

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // close plays the network's onClosed callback, which releases the held back step.
        AdLoader.interstitialHelper.interstitial.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heldActionRunsAsTheAdStateSaysAtMostOnce() {
        Gallery228509_Content activity = startWithAdLoaded();
        InterstitialHelper helper = AdLoader.interstitialHelper;
        AtomicInteger runs = new AtomicInteger();
        // ad state, whether the ad closes (or fails), runs while the ad shows, runs after it
        int[][] cases = {
                {AdState.BEFORE_SHOW, 1, 1, 1},
                {AdState.AFTER_SHOW, 1, 1, 1},
                {AdState.ON_CLOSE, 1, 0, 1},
                {AdState.ON_CLOSE, 0, 0, 0},
                {AdState.ON_CLOSE_OR_FAILURE, 1, 0, 1},
                {AdState.ON_CLOSE_OR_FAILURE, 0, 0, 1},
        };
        // Take the ON_CLOSE row with a failure: the action is held while the ad shows and the
        // failure drops it, so both counts stay 0. ON_CLOSE_OR_FAILURE with a failure instead goes
        // from 0 to 1.
        for (int[] c : cases) {
            helper.adState = c[0];
            runs.set(0);
            // Each row starts from a loaded ad, which the idle at the end of the row before
            // provides.
            assertTrue(helper.isAdReady());

            AdLoader.showInterstitial(activity, runs::incrementAndGet);
            assertEquals(c[2], runs.get());
            if (c[1] == 1) {
                helper.interstitial.close();
            } else {
                helper.interstitial.fail();
            }
            // No row ends above 1, so no state runs the action twice.
            assertEquals(c[3], runs.get());

            // onInterstitialDone loads the next ad.
            shadowOf(getMainLooper()).idle();
        }

        // With the ad shown, a newer action runs at once and the held one never runs.
        helper.adState = AdState.ON_CLOSE;
        AtomicInteger held = new AtomicInteger();
        AdLoader.showInterstitial(activity, held::incrementAndGet);
        runs.set(0);
        AdLoader.showInterstitial(activity, runs::incrementAndGet);
        // Counted before any close, so the newer action was not held.
        assertEquals(1, runs.get());
        helper.interstitial.close();
        assertEquals(0, held.get());
        // Closing adds no run for either action.
        assertEquals(1, runs.get());
    }

    @Test
    public void audioReceiverKeepsTheItemOncePerPausedFlag() {
        Gallery228509_Content activity = startWithAdLoaded();
        // Uses the same action as the filter registered in InterstitialHelper's constructor and
        // carries the Paused state's name.
        Intent paused = new Intent("").putExtra("", AudioHelper.AudioState.Paused.name());
        AudioItem earlier = new AudioItem();

        // Seeds the static fields the receiver reads, so a broadcast that changes nothing can be
        // seen.
        InterstitialHelperBase.lastAudioItem = earlier;
        InterstitialHelperBase.audioPaused = false;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(paused);
        shadowOf(getMainLooper()).idle();
        // With the flag clear, a Paused broadcast leaves the kept item alone.
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);

        // An opened ad sets the flag; the next Paused state takes the broadcast's item and clears it.
        activity.onBackPressed();
        // Going back shows the ad at once, and its open callback reaches onAdOpened.
        assertTrue(InterstitialHelperBase.audioPaused);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(paused);
        shadowOf(getMainLooper()).idle();
        // The broadcast carries no item, so the kept item becomes null.
        assertNull(InterstitialHelperBase.lastAudioItem);
        assertFalse(InterstitialHelperBase.audioPaused);
    }
}
