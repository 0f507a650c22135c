/*
 * Holds a process-wide Volley request queue: getInstance returns one shared DataFetcher, and the
 * queue with its disk cache is created and started on first use by any method that needs it.
 * Requests are tagged so they can be cancelled in groups, and cached responses are looked up or
 * removed by a key built from the URL and HTTP method.
 */
package com.bridania.master.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class DataFetcher {

    public static final String TAG = DataFetcher.class.getSimpleName();
    private static DataFetcher instance;

    /**
     * Static and set only when the first instance is built, so the contexts passed to later
     * getInstance calls are ignored.
     */
    private static Context appContext;

    private RequestQueue requestQueue;

    private DataFetcher(Context context) {
        appContext = context;
    }

    public static synchronized DataFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new DataFetcher(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            //create cache
            Cache cache = new DiskBasedCache(appContext.getCacheDir(), 5 * 1024 * 1024); // 5mb, 1mb = 1048576 bytes
            //create network this is the network we're going to use to make requests
            Network network = new BasicNetwork(new HurlStack());
            //instantiate the request queue
            requestQueue = new RequestQueue(cache, network, 8);
            // Starts the cache and network dispatchers of a queue with eight network threads and a
            // 5 MiB (5,242,880 byte) cache in the app cache directory.
            requestQueue.start();
        }
        return requestQueue;
    }


    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // set the default tag if tag is empty
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Does nothing when no queue has been created yet, since nothing can be pending.
     */
    public void cancelPendingRequests(Object tag) {

        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }

    }

    /**
     * Assumes method 0, which is Request.Method.GET, so the key is the bare URL.
     */
    public void removeFromCache(String url) {
        removeFromCache(url, 0);
    }

    public void removeFromCache(String url, int method) {
        if (getURLFromCache(url, method) != null) {
            getInstance(appContext.getApplicationContext()).getRequestQueue().getCache().remove(cacheKey(url, method));
        }
    }


    public Cache.Entry getURLFromCache(String url, int method) {
        return getRequestQueue().getCache().get(cacheKey(url, method));
    }

    private static String cacheKey(String url, int method) {
        if (method == Request.Method.GET || method == Request.Method.DEPRECATED_GET_OR_POST) {
            return url;
        }
        return method + "-" + url;
    }

}
