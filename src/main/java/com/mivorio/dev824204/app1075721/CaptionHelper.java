/*
 * A lazily made singleton that reads the platform's short animation time once and uses it for
 * every caption fade. The visibility is always set at the end, but the fade runs only when
 * showCaption is true, so a caller that passes false changes the caption at once.
 */
package com.mivorio.dev824204.app1075721;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows or hides a photo's caption, with a short fade when it is to be seen. One per app.
 */
public final class CaptionHelper {
    private static CaptionHelper instance;

    private final int fadeMillis;

    private CaptionHelper(Context context) {
        // config_shortAnimTime is in milliseconds, so it can go straight to setDuration.
        fadeMillis = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static CaptionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionHelper(context.getApplicationContext());
        }

        return instance;
    }

    public void setCaptionVisible(View caption, boolean visible, boolean showCaption) {
        if (showCaption) {
            // Showing fades alpha from 0 to 1 and hiding from 1 to 0; INVISIBLE keeps the
            // caption's layout space, so the page does not shift.
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(fadeMillis);
            caption.startAnimation(fade);
        }

        caption.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
