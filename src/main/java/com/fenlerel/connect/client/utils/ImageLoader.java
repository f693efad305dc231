/*
 * Serves each request from the first place it can: an empty URL fails at once, then the bitmap
 * cache answers, then the failure map, and only on a miss is the URL downloaded on a pool of two
 * threads. Every outcome, immediate ones included, reaches the listener through a post to the main
 * looper, so a callback never runs inside the load call itself. The two maps are shared by all
 * callers and threads, and StartupUtils empties both. Callback users get the same path through an
 * adapter that drops the exception.
 */
package com.fenlerel.connect.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL (profile and cover pictures, promo and message icons) off the main thread
 * and hands them to the listener on the main thread. Loaded bitmaps stay in cache; a URL that
 * failed stays in failures and fails again at once until it is removed from there.
 */
public final class ImageLoader {

    /**
     * Public and concurrent so other classes can clear them from any thread; nothing here ever
     * evicts an entry, so both maps grow by one per distinct URL.
     */
    public static final ConcurrentMap<String, Bitmap> cache = new ConcurrentHashMap<>();
    public static final ConcurrentMap<String, Exception> failures = new ConcurrentHashMap<>();

    /**
     * At most two downloads run at once; further loads wait in the executor's queue.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(2);
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ImageLoadListener {
        void onLoaded(Bitmap bitmap);

        void onError(Exception e);
    }

    /** The same, for callers that need no error. */
    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    private ImageLoader() {
    }

    public static void load(final String url, final ImageLoadListener listener) {
        // A null or empty URL still fails through deliver, so onError also arrives later on the
        // main thread, not inline.
        if (TextUtils.isEmpty(url)) {
            deliver(listener, null, new IllegalArgumentException("no image url"));
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            deliver(listener, cached, null);
            return;
        }
        // A remembered failure is replayed as the same exception object, without a new request.
        Exception failed = failures.get(url);
        if (failed != null) {
            deliver(listener, null, failed);
            return;
        }
        // Two loads of the same uncached URL made before either finishes both download it; the
        // later put replaces the earlier bitmap.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = download(url);
                    // The cache is filled before delivery is posted, so a load made from inside
                    // onLoaded finds the bitmap at once.
                    cache.put(url, bitmap);
                    deliver(listener, bitmap, null);
                } catch (Exception e) {
                    failures.put(url, e);
                    deliver(listener, null, e);
                }
            }
        });
    }

    /** load under the name some callers use. */
    public static void loadBitmap(String url, ImageLoadListener listener) {
        load(url, listener);
    }

    /**
     * Wraps the Callback in an ImageLoadListener; the exception is discarded and onFailed is
     * called in its place.
     */
    public static void load(String url, final Callback callback) {
        load(url, new ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                callback.onLoaded(bitmap);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailed();
            }
        });
    }

    static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 30 seconds to connect and 30 seconds per read; a timeout surfaces as an exception,
            // which load stores in failures.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Only 200 to 299 pass; for example a 404 or a 304 throws here before the body is
            // read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for bytes it cannot decode; that becomes an
                // IOException so the URL lands in failures.
                if (bitmap == null) {
                    throw new IOException("not an image: " + url);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path out, including when the status check or the decode throws.
            connection.disconnect();
        }
    }

    static void deliver(final ImageLoadListener listener, final Bitmap bitmap, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null error selects onLoaded; any non-null error goes to onError and the bitmap
                // argument is ignored.
                if (error == null) {
                    listener.onLoaded(bitmap);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
