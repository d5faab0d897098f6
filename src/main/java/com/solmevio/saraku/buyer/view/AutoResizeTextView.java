/*
 * Fits the text on every layout and every text change. It steps down one pixel at a time from the
 * original size until a StaticLayout built with this view's paint and spacing fits, stopping at
 * the minimum.
 */
package com.solmevio.saraku.buyer.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text until it fits its width (and its height or line limit), never
 * below 8sp. resetTextSize() goes back to the size the layout gave it, e.g. before new text.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float originalTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after super, so it holds the size from the XML or theme. While the superclass
        // constructor runs it is still 0, which is why onTextChanged skips resizing until then.
        originalTextSize = getTextSize();
    }

    /** Back to the original text size; the text is fitted again at the next layout. */
    public void resetTextSize() {
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resizeText(right - left, bottom - top);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (originalTextSize > 0) {
            resizeText(getWidth(), getHeight());
        }
    }

    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (availableWidth <= 0 || text == null || text.length() == 0 || originalTextSize <= 0) return;

        ViewGroup.LayoutParams params = getLayoutParams();
        // A wrap_content height puts no limit on height, leaving the width and maxLines to decide.
        int availableHeight = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? Integer.MAX_VALUE
                : height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (availableHeight <= 0) return;

        float minSize = MIN_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
        // A copy, so measuring never changes the size the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        // Each pass starts again from the original size, so shorter text grows back. For example,
        // 48px at density 3 has a floor of 24px, which allows at most 24 one-pixel steps; the size
        // the loop stops at by reaching the floor is not tested.
        float size = originalTextSize;
        while (size > minSize && !fits(text, paint, size, availableWidth, availableHeight)) {
            size -= 1;
        }
        // Setting the size triggers a new layout that runs this again; skipping an unchanged size
        // ends that cycle.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        if (maxLines > 0 && layout.getLineCount() > maxLines) return false;
        // an unbreakable word wider than the view does not fit either
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) return false;
        }
        // The height includes the view's line spacing and font padding, so it matches how the view
        // will draw the text.
        return layout.getHeight() <= height;
    }
}
