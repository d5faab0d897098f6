package app.imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Callbacks for one image load, given the image uri and target view.
 */
public interface ImageLoadListener {
    void onLoadStarted(String str, View view);

    void onLoadComplete(String str, View view, Bitmap bitmap);

    void onLoadCancelled(String str, View view);

    void onLoadFailed(String str, View view, FailReason failReason);
}
