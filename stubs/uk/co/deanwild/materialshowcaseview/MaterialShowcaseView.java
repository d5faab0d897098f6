// Stand-in for MaterialShowcaseView's MaterialShowcaseView (com.github.deano2390:MaterialShowcaseView, not served here): a full-window overlay added to the activity's decor view after the configured delay, ringing the target view and showing the content text with dismiss ("next"/"done") and skip buttons.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final LinearLayout contentBox;
    private final TextView contentTextView;
    private final TextView dismissButton;
    private final TextView skipButton;
    private View target;
    private boolean dismissOnTouch;
    private long delay;
    private DetachedListener detachedListener;

    interface DetachedListener {
        void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean wasSkipped);
    }

    public MaterialShowcaseView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(Color.parseColor("#dd335075"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.WHITE);
        setOnClickListener(v -> {
            if (dismissOnTouch) hide(false);
        });

        int pad = (int) (16 * density);
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(pad, pad, pad, pad);
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentBox.addView(contentTextView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        dismissButton = button(context);
        dismissButton.setOnClickListener(v -> hide(false));
        skipButton = button(context);
        skipButton.setOnClickListener(v -> hide(true));
        buttons.addView(dismissButton);
        buttons.addView(skipButton);
        contentBox.addView(buttons);
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView button(Context context) {
        TextView button = new TextView(context);
        int pad = (int) (12 * density);
        button.setPadding(pad, pad, pad, pad);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(true);
        button.setClickable(true);
        button.setVisibility(GONE);
        return button;
    }

    void setConfig(ShowcaseConfig config) {
        delay = config.delay;
    }

    void setDetachedListener(DetachedListener listener) {
        detachedListener = listener;
    }

    /** Adds the overlay to the activity's window; it becomes visible after the delay. */
    void show(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() == null) decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The texts go to the half of the window away from the target.
        if (target != null && decor.getHeight() > 0) {
            int[] at = new int[2];
            target.getLocationInWindow(at);
            boolean targetInTopHalf = at[1] + target.getHeight() / 2 < decor.getHeight() / 2;
            ((LayoutParams) contentBox.getLayoutParams()).gravity = targetInTopHalf ? Gravity.BOTTOM : Gravity.TOP;
        }
        setVisibility(INVISIBLE);
        // The overlay appears at once when the delay ends, with no fade-in, whereas the library
        // fades it in.
        handler.postDelayed(() -> setVisibility(VISIBLE), delay);
    }

    private void hide(boolean skipped) {
        // The overlay is removed at once with no fade-out, whereas the library fades it out before
        // removing it.
        if (getParent() == null) return;
        handler.removeCallbacksAndMessages(null);
        ((ViewGroup) getParent()).removeView(this);
        if (detachedListener != null) detachedListener.onShowcaseDetached(this, skipped);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a white ring is drawn over the tinted overlay, which still covers the target; the
        // library clears a hole in the mask so the target shows through.
        if (target == null || !target.isAttachedToWindow()) return;
        int[] me = new int[2], at = new int[2];
        getLocationInWindow(me);
        target.getLocationInWindow(at);
        float left = at[0] - me[0], top = at[1] - me[1];
        float pad = 10 * density;
        float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + pad;
        canvas.drawCircle(left + target.getWidth() / 2f, top + target.getHeight() / 2f, radius, ringPaint);
    }

    /**
     * This is only part of the library's Builder: there is no title, mask colour, per-view delay,
     * singleUse or non-circle shape.
     */
    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentTextView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissButton.setText(dismissText);
            showcaseView.dismissButton.setVisibility(dismissText != null ? VISIBLE : GONE);
            return this;
        }

        public Builder setSkipText(CharSequence skipText) {
            showcaseView.skipButton.setText(skipText);
            showcaseView.skipButton.setVisibility(skipText != null ? VISIBLE : GONE);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** The ring around the target is a circle (the only shape here). */
        public Builder withCircleShape() {
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
