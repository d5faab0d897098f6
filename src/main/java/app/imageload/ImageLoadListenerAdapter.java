/*
 * Implements every image-load callback as an empty method, so a subclass overrides only the events
 * it needs and the rest do nothing.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class ImageLoadListenerAdapter implements ImageLoadListener {
    @Override
    public void onLoadStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadFailed(String imageUri, View view, FailReason failReason) {
    }
}
