package com.solmevio.saraku.buyer;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import api.PinnedHurlStack;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import security.hash.Md5Hasher;

public class SarakuApplication  extends Application {
	public static final String TAG = SarakuApplication.class .getSimpleName();
	private static SarakuApplication 	instance;
	public static ImageLoader						imageLoader;
	public static RequestQueue						requestQueue;

	private static FirebaseAnalytics firebaseAnalytics;

	/**
	 * Null until onCreate() runs, because instance is assigned only there.
	 */
	public static synchronized SarakuApplication getInstance() {
		return instance;
	}

	// configures and initialises the shared image loader
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5Hasher());
		// 50 * 1024 * 1024 = 52,428,800.
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		// This runs once per process, from onCreate(). The configuration is built by build() and
		// handed over in a single step.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
	}

	public static void logItemSelected(String itemId , String itemName){
		Bundle fireBaseBundle = new Bundle();
		fireBaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
		fireBaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);

		firebaseAnalytics.logEvent(itemId, fireBaseBundle);
	}

	/**
	 * Adds the specified request to the global queue, if tag is specified
	 * then it is used else Default TAG is used.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// TextUtils.isEmpty covers both null and "". Untagged requests therefore share TAG, and
		// cancelAllRequests(TAG) cancels all of them together.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important to
	 * specify a TAG so that the pending/ongoing requests can be cancelled.
	 */
	public void cancelAllRequests(Object tag) {
		// If no queue has been created yet, there is nothing to cancel and this call does nothing.
		// Tags are compared by value: the queue's own cancelAll(tag) matches only the same object,
		// and callers build their tag strings afresh ("" + tag).
		if (requestQueue != null)
			requestQueue.cancelAll(request -> tag.equals(request.getTag()));
	}

	public ImageLoader getImageLoader() {
		// The loader is created lazily on first use and then reused on every later call.
		if (imageLoader == null){
			imageLoader = new ImageLoader(getRequestQueue(),
					new ImageLoader.ImageCache() {
						private final androidx.collection.LruCache<String, Bitmap> cache = new androidx.collection.LruCache<String, Bitmap>(20);

						@Override
						public Bitmap getBitmap(String url) {
							return cache.get(url);
						}

						@Override
						public void putBitmap(String url, Bitmap bitmap) {
							cache.put(url, bitmap);
						}
					});
		}
		return this.imageLoader;
	}

	public RequestQueue getRequestQueue() {
		// One queue for the whole app, made on first use, so a tag cancels every request queued under it.
		if (requestQueue == null) {
			PinnedHurlStack hurlStack = new PinnedHurlStack(getApplicationContext());
			requestQueue = Volley.newRequestQueue(getApplicationContext(), hurlStack);
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The default FirebaseApp must exist before the Crashlytics and Analytics getInstance()
		// calls below.
		FirebaseApp.initializeApp(this);
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		instance = this;

		SarakuApplication.initImageLoader(this);

		// Assigned last, so logItemSelected() throws NullPointerException if it is called before
		// onCreate() finishes.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

	}
}
