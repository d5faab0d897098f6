/*
 * Holds one process-wide Volley RequestQueue and ImageLoader. getInstance creates the object on
 * its first call, and the constructor stores the context statically and starts a queue whose
 * network uses PinnedHurlStack. Every request queued here therefore goes through the pinned TLS
 * setup. loadImage hands image URLs to the shared loader, which caches bitmaps in memory.
 */
package api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solmevio.saraku.buyer.R;

public class VolleySingleton {
        private static VolleySingleton instance;
        private RequestQueue requestQueue;
        private ImageLoader imageLoader;
        private static Context appContext;

        /**
         * Public, so a direct call bypasses getInstance and overwrites the static appContext that
         * getRequestQueue reads.
         */
        public VolleySingleton(Context context) {
            appContext = context;
            requestQueue = getRequestQueue();

            imageLoader = new ImageLoader(requestQueue,
                    new ImageLoader.ImageCache() {
                        private final LruCache<String, Bitmap>
                                lruCache = new LruCache<>(20);
                        @Override
                        public Bitmap getBitmap(String url) {
                            return lruCache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            lruCache.put(url, bitmap);
                        }
                    });
        }

        /**
         * synchronized makes the null check and the creation atomic. The first caller's context is
         * kept, and later contexts are ignored.
         */
        public static synchronized VolleySingleton getInstance(Context context) {
            if (instance == null) { instance = new VolleySingleton(context); }
            return instance;
        }

        public RequestQueue getRequestQueue() {
            if (requestQueue == null) {
                // The disk cache limit is 10 * 1024 * 1024 = 10,485,760 bytes, under the app's
                // cache directory.
                DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(), 10 * 1024 * 1024);
                BasicNetwork network = new BasicNetwork(new PinnedHurlStack(appContext));
                requestQueue = new RequestQueue(cache, network);
                requestQueue.start();
            }
            return requestQueue;
        }

        public void loadImage(NetworkImageView imageView, String imageUrl) {
            // Starts the load with the loading and failure drawables as placeholders; setImageUrl
            // then binds the view to the same URL and loader.
            imageLoader.get(
                    imageUrl,
                    ImageLoader.getImageListener(imageView,
                            R.drawable.ic_image_loading,
                            R.drawable.ic_download_failed));

            imageView.setImageUrl(imageUrl, imageLoader);
        }
}
