/*
 * Stand-in for the ad network's banner view, which can't be had here: no network is reached and
 * no real ad is shown. Once loaded it shows a plain "Ad" placeholder.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
    public BannerView(Context context, int heightDp) {
        super(context);
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                context.getResources().getDisplayMetrics()));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd() {
        setText("Ad");
    }
}
