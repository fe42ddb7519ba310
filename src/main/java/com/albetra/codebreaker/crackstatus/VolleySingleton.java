/*
 * Holds one process-wide RequestQueue and ImageLoader, created lazily by getInstance on first use.
 * The constructor stores the context, builds and starts the queue through getRequestQueue, and
 * then wraps that queue in an ImageLoader. The loader's bitmap cache is the in-memory LruCache
 * held here.
 */
package com.albetra.codebreaker.crackstatus;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

public class VolleySingleton {
    public static VolleySingleton instance;
    public Context context;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;
    public Network network;

    public Cache cache;

    /**
     * With LruCache's default size of one per entry, this holds at most 30 bitmaps, keyed by the
     * string ImageLoader passes, and evicts the least recently used.
     */
    LruCache<String, Bitmap> imageCache = new LruCache<>(30);

    private VolleySingleton(Context context)
    {
        this.context=context;
        // Must come after the context assignment, because getRequestQueue reads context for the
        // cache directory.
        this.requestQueue=getRequestQueue();



        imageLoader=new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return imageCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                imageCache.put(url,bitmap);
            }
        });



    }
    public static VolleySingleton getInstance(Context context)
    {
        // Later calls ignore their argument and return the first instance, which keeps the context
        // it was created with.
        if(instance==null){
            instance=new VolleySingleton(context);
        }

        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built once; later calls return the same started queue.
        if(requestQueue==null) {

            // Instantiate the cache
            cache = new DiskBasedCache(context.getCacheDir());


            // Set up the network to use HttpURLConnection as the HTTP client.
            network = new BasicNetwork(new HurlStack());

            // Instantiate the RequestQueue with the cache and network.
            requestQueue = new RequestQueue(cache, network);

            // Start the queue
            requestQueue.start();

        }
        return requestQueue;
    }



}
