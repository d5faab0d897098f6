/*
 * Rewrites both measure specs to EXACTLY, keeping their offered size, before DrawerLayout
 * measures.
 */
package com.solmevio.saraku.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The dashboard's DrawerLayout. DrawerLayout refuses to be measured with anything but exact
 * sizes; this one takes the size it is offered as exact, so it also works inside parents that
 * measure with AT_MOST or UNSPECIFIED (e.g. while a dialog or the keyboard resizes the window).
 */
public class MyDrawerLayout extends DrawerLayout {

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode changes: AT_MOST 1080 becomes EXACTLY 1080, so the layout always takes the
        // full size offered.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
