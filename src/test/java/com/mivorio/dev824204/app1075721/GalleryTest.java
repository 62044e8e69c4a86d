/*
 * Robolectric tests of the gallery screen Gallery228509_Content, launched through the package's
 * launch intent as the host would. The helpers start it with an optional index_position extra,
 * reach a page's view through the adapter's fragmentRefs, and drive the pager with a made-up left
 * swipe. The tests cover paging through the resource titles and captions, the start page, the
 * captions item across recreation, Glide's decode format, and the detail theme with its Up rule.
 */
package com.mivorio.dev824204.app1075721;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** Starts the gallery from the launcher intent that the manifest gives, with an optional start page. */
    static ActivityController<Gallery228509_Content> start(Integer index) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only a non-null index adds the extra, so start(null) checks the default page.
        if (index != null) {
            launch.putExtra("index_position", index);
        }
        ActivityController<Gallery228509_Content> controller =
                Robolectric.buildActivity(Gallery228509_Content.class, launch).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    static View page(Gallery228509_Content activity, int position) {
        // Both lookups must give non-null, so only positions the pager still holds can be asked
        // for.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // Drags along the vertical middle from 90% to 10% of the width in eight steps 20 ms apart;
        // on a 720 px pager x goes 648, 576 and on down to 72.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    view.getWidth() * (0.9f - 0.1f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        // Runs the work the drag posted, so the page change is done before the asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void browsesOnePagePerPhotoWithItsTitleAndCaption() {
        Gallery228509_Content activity = start(null).get();
        Resources resources = activity.getResources();
        String[] titles = resources.getStringArray(R.array.Gallery228509_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery228509_photo_captions);

        assertEquals("Fotos da festa", activity.getSupportActionBar().getTitle().toString());
        // One page for each entry in Gallery228509_photo_files.
        assertEquals(resources.getStringArray(R.array.Gallery228509_photo_files).length,
                activity.pager.getAdapter().getCount());
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(titles[0], text(page(activity, 0), R.id.title));
        assertEquals(captions[0], text(page(activity, 0), R.id.caption));

        swipeLeft(activity.pager);

        // The swipe moved exactly one page.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(titles[1], text(page(activity, 1), R.id.title));
        assertEquals(captions[1], text(page(activity, 1), R.id.caption));
    }

    @Test
    public void opensAtTheIndexPositionExtraOrAtTheFirstPhoto() {
        // index_position 2 opens on the third photo.
        Gallery228509_Content activity = start(2).get();
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(activity.getResources().getStringArray(R.array.Gallery228509_photo_titles)[2],
                text(page(activity, 2), R.id.title));

        // Without the extra the screen opens on the first photo.
        assertEquals(0, start(null).get().pager.getCurrentItem());
    }

    @Test
    public void captionsItemHidesEveryLivePageAndTheStateSurvivesRecreation() {
        ActivityController<Gallery228509_Content> controller = start(1);
        Gallery228509_Content activity = controller.get();
        // Start page 1 plus one page on each side, the ViewPager's default offscreen limit, gives
        // pages 0 to 2.
        int[] live = {0, 1, 2};

        // The captions item hides the captions on every held page, not just the shown one.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.captions));
        for (int position : live) {
            assertEquals(View.INVISIBLE, page(activity, position).findViewById(R.id.captionLayout).getVisibility());
        }

        // recreate destroys and rebuilds the activity, so the hidden state must come back with the
        // new activity and its restored fragments.
        activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        for (int position : live) {
            assertEquals(View.INVISIBLE, page(activity, position).findViewById(R.id.captionLayout).getVisibility());
        }

        // A second click shows the captions again on every held page.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.captions));
        for (int position : live) {
            assertEquals(View.VISIBLE, page(activity, position).findViewById(R.id.captionLayout).getVisibility());
        }
    }

    @Test
    public void glideDecodesThePhotoAsArgb8888() throws InterruptedException {
        ImageView photo = page(start(null).get(), 0).findViewById(R.id.photo);
        // At most 250 polls 20 ms apart, about five seconds; Glide decodes off the main thread and
        // the idle delivers the result.
        for (int i = 0; i < 250 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }

        // The cast expects Glide to have set a GlideBitmapDrawable.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
    }

    @Test
    public void detailScreenIsPinnedAndShowsUpOnlyWhenTheParentIsAnActivityOfThisApp() {
        Gallery228509_Content activity = start(null).get();
        TypedArray overlay = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.windowActionBarOverlay});
        // The default of true makes this fail if the attribute is not set at all.
        assertFalse(overlay.getBoolean(0, true));
        // No Up flag yet, because no parent activity is registered.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertFalse(activity.isParentReachable());

        ActivityInfo parent = new ActivityInfo();
        parent.name = activity.getParentClassNamesArray()[0];
        parent.packageName = activity.getPackageName();
        // Declaring the first parent class as an activity of this package makes it resolvable,
        // which turns isParentReachable true.
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(parent);
        assertTrue(activity.isParentReachable());
    }
}
