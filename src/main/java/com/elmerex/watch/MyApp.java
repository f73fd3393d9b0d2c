/*
 * Sets up shared, process-wide services. onCreate stores the instance that getInstance returns,
 * then starts CentralService. One Volley RequestQueue is built on first use and serves both
 * addToRequestQueue overloads and the ImageLoader, which is also built on first use and caches
 * bitmaps by URL. returnTo is a plain int that one screen sets and another reads.
 */
package com.elmerex.watch;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.data.AppData;

/**
 * The application: a singleton holding the app data, the Volley request queue and the image
 * loader. It starts the BLE CentralService, which nothing else starts.
 */
public class MyApp extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static MyApp instance;

    /**
     * Created lazily by AppData.getData().
     */
    public AppData appData;

    public static String ganrao = "";

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Where WebViewActivity returns to: 1 register, 2 login, 3 baby admin.
     */
    private int returnTo;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startService(new Intent(this, CentralService.class));
    }

    /**
     * Built with the application context on the first call; every other method that sends requests
     * goes through here, so they all share one queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * The tag is set before add, so the request can later be matched by tag, for example with
     * RequestQueue.cancelAll(tag).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Keeps the last 20 images in memory.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit counts entries, not bytes: caching a 21st
                // distinct URL evicts the least recently used bitmap.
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
        return imageLoader;
    }

    public void setReturnTo(int returnTo) {
        this.returnTo = returnTo;
    }

    public int getReturnTo() {
        return returnTo;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density 2.0,
     * dip2px(10.3f) gives (int)(20.6 + 0.5) = 21.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
