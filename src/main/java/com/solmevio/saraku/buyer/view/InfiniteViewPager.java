/*
 * Records where each gesture starts. When a finger lifts past the touch slop at either end of the
 * adapter, it lets the pager finish its own gesture first and then animates to the page at the
 * other end.
 */
package com.solmevio.saraku.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages go round: swiping on past the last page shows the first one, and
 * swiping back before the first page shows the last one. Positions stay the adapter's own.
 */
public class InfiniteViewPager extends ViewPager {

    private final int touchSlop;
    private float downX;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded here too, because a child that consumes it keeps it from reaching
        // onTouchEvent while this method still sees it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                int count = getAdapter() != null ? getAdapter().getCount() : 0;
                if (count > 1) {
                    float dx = ev.getX() - downX;
                    int current = getCurrentItem();
                    // For example, with 3 pages, on page 2 and the finger lifted more than
                    // touchSlop to the left, the pager settles and then page 0 is shown. With one
                    // page or no adapter nothing wraps.
                    if (current == count - 1 && dx < -touchSlop) {
                        boolean handled = super.onTouchEvent(ev);
                        setCurrentItem(0, true);
                        return handled;
                    } else if (current == 0 && dx > touchSlop) {
                        boolean handled = super.onTouchEvent(ev);
                        setCurrentItem(count - 1, true);
                        return handled;
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
