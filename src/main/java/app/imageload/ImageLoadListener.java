/*
 * Receives callbacks for the stages of an image load, each given the image URI and target view:
 * start, completion with the bitmap, cancellation, or failure with a reason.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadListener {
    void onLoadStarted(String imageUri, View view);

    void onLoadComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadCancelled(String imageUri, View view);

    void onLoadFailed(String imageUri, View view, FailReason failReason);
}
