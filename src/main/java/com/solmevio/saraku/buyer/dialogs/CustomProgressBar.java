/*
 * A plain ProgressBar subclass with no behaviour of its own; the two-argument constructor lets a
 * layout inflate it.
 */
package com.solmevio.saraku.buyer.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning indicator shown over the live-tracking map while the delivery partner's location
 * is being fetched.
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
