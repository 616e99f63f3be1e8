/*
 * Loads bitmaps for ImageViews on a pool of three background threads and hands each result to the
 * view through the main thread's handler. display checks the LRU memory cache first, records the
 * request as the view's latest in pending, and queues a task that decodes through BitmapDecoder.
 * Both the worker step and the main-thread step compare pending with their own request, so a view
 * reused for another image never shows a stale result. loadBitmap is the synchronous path and
 * shares the same cache and decode step.
 */
package com.lb.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.lb.library.image.decoder.BitmapDecoder;
import com.lb.library.image.queue.LinkedTaskQueue;
import com.prisario.music.activity.base.MyApplication;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images for ImageViews off the UI thread, keeping decoded results of cacheable requests in
 * a memory cache.
 */
public class ImageLoader {

    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static ImageLoader instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Three threads at most; with allowCoreThreadTimeOut set in the constructor they all end after
     * 10 idle seconds. The queue is unbounded, so extra tasks wait instead of being refused.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
            new LinkedTaskQueue<Runnable>());
    // An eighth of the heap, counted in bytes.
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are sized in pixel bytes to match the byte budget: a 500x500 ARGB_8888
            // bitmap counts 1,000,000, so with a 256 MB heap about 33 of them fit in the 32 MB
            // cache.
            return value.getByteCount();
        }
    };
    // The last request of each view: a row reused for another item drops the older result.
    private final Map<ImageView, ImageRequest> pending =
            Collections.synchronizedMap(new WeakHashMap<ImageView, ImageRequest>());

    private ImageLoader(Context context) {
        // Only the application context is held, so the singleton keeps no activity alive.
        appContext = context.getApplicationContext();
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * MyApplication.instance must already be set when this is first called, because it supplies
     * the context.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(MyApplication.instance);
        }
        return instance;
    }

    /**
     * Shows the image at once when it is in the memory cache; otherwise shows the default image
     * (if showDefault) and decodes in the background. A failed decode shows the default image.
     */
    public void display(final ImageView imageView, final ImageRequest request) {
        // Requests that are not cacheable skip the lookup and are always decoded.
        Bitmap cached = request.cacheable ? memoryCache.get(request.getCacheKey()) : null;
        if (cached != null) {
            // Clearing pending makes any earlier task still running for this view drop its result
            // instead of replacing this one.
            pending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // Recorded before the task is queued so the worker's check sees it; a later display call
        // for the same view replaces it.
        pending.put(imageView, request);
        if (request.showDefault && request.defaultResId != 0) {
            imageView.setImageResource(request.defaultResId);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A request replaced while it waited in the queue is skipped without decoding.
                if (pending.get(imageView) != request) {
                    return;
                }
                final Bitmap bitmap = decode(request);
                // Views may only be changed on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the view may have been given another request
                        // during the decode; the decoded bitmap stays in the cache all the same.
                        if (pending.get(imageView) != request) {
                            return;
                        }
                        pending.remove(imageView);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            if (request.animate) {
                                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                                fade.setDuration(300);
                                imageView.startAnimation(fade);
                            }
                        } else if (request.defaultResId != 0) {
                            // A null bitmap here means the decode gave nothing.
                            imageView.setImageResource(request.defaultResId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes on the calling thread; gives the default image when the source has none, or null
     * without a default.
     */
    public Bitmap loadBitmap(ImageRequest request) {
        Bitmap bitmap = request.cacheable ? memoryCache.get(request.getCacheKey()) : null;
        if (bitmap == null) {
            bitmap = decode(request);
        }
        // The default image is decoded again on every call and is never put in the cache.
        if (bitmap == null && request.defaultResId != 0) {
            bitmap = BitmapFactory.decodeResource(appContext.getResources(), request.defaultResId);
        }
        return bitmap;
    }

    private Bitmap decode(ImageRequest request) {
        // The cache key is taken first: decoders may change the request (rotation).
        String key = request.getCacheKey();
        // Had the key been taken after this call, it could include a rotation added by the decoder
        // and would not match the key that display and loadBitmap look up.
        Bitmap bitmap = BitmapDecoder.decodeSafely(appContext, request);
        if (bitmap != null && request.cacheable) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }
}
