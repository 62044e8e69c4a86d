/*
 * One Robolectric run that launches the app the way the host does and reports on its first screen.
 * It finds the launcher class from the package's launch intent and builds the activity. It then
 * waits until the current page's photo is decoded and prints the title, page count and photo
 * texts. Last, it draws the decor view into a bitmap and writes it as PNG. NATIVE graphics mode
 * makes the drawing produce real pixels, and the qualifiers fix the screen at 360 by 640 dp at
 * xhdpi, which is 720 by 1280 pixels.
 */
package com.mivorio.dev824204.app1075721;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test of the suite: does the host's part as Android does, starting the
 * LAUNCHER activity that the manifest names, then prints what the screen shows and saves a
 * picture of it to target/screen.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class must be on the test classpath; asSubclass throws ClassCastException if the
        // manifest names something other than an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate, resume and visible, so the screen is laid out as
        // in a launched app.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        View page = null;
        // At most 200 rounds of 20 ms, about four seconds, until a current page exists and its
        // photo has a drawable; Glide decodes off the main thread, so the sleep gives it time and
        // the idle delivers the result.
        for (int i = 0; i < 200 && (page == null || ((ImageView) page.findViewById(R.id.photo)).getDrawable() == null); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The current page is the child whose left edge equals the pager's scroll offset;
                // at item 0 scrollX is 0, so the child at left 0 is chosen.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    page = pager.getChildAt(c);
                }
            }
        }

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Pages: " + pager.getAdapter().getCount());
        System.out.println("Photo: " + ((TextView) page.findViewById(R.id.title)).getText()
                + " - " + ((TextView) page.findViewById(R.id.caption)).getText());

        View root = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha; PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the working directory, the project root under Maven.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
