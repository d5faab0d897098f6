// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (com.github.deano2390:MaterialShowcaseView, not served here): shows its steps one after another; the dismissed listener hears each step that is dismissed ("next"/"done") or skipped (skip also ends the sequence).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private OnSequenceItemShownListener onItemShownListener;
    private OnSequenceItemDismissedListener onItemDismissedListener;
    private int position;

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        items.add(sequenceItem);
        return this;
    }

    public MaterialShowcaseSequence setOnItemShownListener(OnSequenceItemShownListener listener) {
        onItemShownListener = listener;
        return this;
    }

    public MaterialShowcaseSequence setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        onItemDismissedListener = listener;
        return this;
    }

    /**
     * Every call starts over from the first step, because the library's singleUse id, which keeps
     * a seen sequence from showing again, does not exist here.
     */
    public void start() {
        position = 0;
        showNextItem();
    }

    private void showNextItem() {
        if (position >= items.size() || activity.isFinishing()) return;
        MaterialShowcaseView item = items.get(position);
        if (config != null) item.setConfig(config);
        item.setDetachedListener(this::onItemDetached);
        if (onItemShownListener != null) onItemShownListener.onShow(item, position);
        item.show(activity);
    }

    private void onItemDetached(MaterialShowcaseView item, boolean skipped) {
        item.setDetachedListener(null);
        if (onItemDismissedListener != null) onItemDismissedListener.onDismiss(item, position);
        position++;
        if (skipped) position = items.size();
        showNextItem();
    }

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }
}
