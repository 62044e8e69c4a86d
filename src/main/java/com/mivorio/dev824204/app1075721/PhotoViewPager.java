/*
 * Adds a package-visible selectedView to ViewPager; the two-argument constructor lets layouts
 * inflate it from XML.
 */
package com.mivorio.dev824204.app1075721;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gallery's pager. selectedView is the page view picked out in it; the gallery clears it
 * when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View selectedView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
