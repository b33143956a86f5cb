/*
 * Keeps a static reference to the running Application, set in onCreate, so any code can reach one
 * lazily built Volley RequestQueue and an ImageLoader that shares it. Every request sent through
 * addToRequestQueue gets the app's socket timeout before it is queued. At start the app also
 * registers a NetworkChangeReceiver for connectivity broadcasts, on the application context, so it
 * is not tied to any activity.
 */
package com.lannedor.radioonline;

import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lannedor.radioonline.receiver.NetworkChangeReceiver;
import com.lannedor.radioonline.utils.RequestUrlConstant;

/**
 * Holds the app's one Volley queue and image loader, and listens for connectivity changes while
 * the app runs.
 */
public class AppController extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null if it is called before the Application
     * is created.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built on first use from the application context, so the queue never holds on to an activity;
     * every later call returns the same queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // LruCache counts entries here because sizeOf is not overridden, so at most 20 bitmaps
            // are kept and the 21st put evicts the least recently used one. ImageLoader asks
            // getBitmap before it fetches and calls putBitmap after a download.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Replaces whatever retry policy the caller set with the app timeout plus Volley's default
        // retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(RequestUrlConstant.MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }
}
