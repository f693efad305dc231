/*
 * Two-level bitmap cache. putBitmap stores a resized copy in an in-memory BitmapLruCache under the
 * key plus the request's key. Then, when the key is not null, it stores the full bitmap compressed
 * into a DiskLruCache under the key alone and never replaces an existing disk entry. getFromMemory
 * reads only memory, and getBitmap reads only disk. Disk calls first take the shared lock and open
 * the disk cache if it is missing or closed, throwing IOException when that leaves no cache.
 */
package app.chat.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.LruCache;

import app.helpers.AppHelpers;
import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskBitmapCache {
    public static class DiskCacheConfig {
        /**
         * The memory budget, in the kilobyte units of BitmapLruCache; the default 5 * 1024 is 5120
         * KB.
         */
        public int maxSizeKb = 5 * 1024;
        /**
         * With no directory the disk cache is never opened, so disk calls throw IOException.
         */
        public File cacheDir;
        public Bitmap.CompressFormat format = compressFormat;
        public int quality = 100;
    }

    public static class ThumbnailRequest {
        /**
         * Width and height of -1 make thumbnail return the bitmap at its own size.
         */
        public static final ThumbnailRequest DEFAULT = new ThumbnailRequest(-1, -1, "");
        public int width;
        public int height;
        public String key;

        public ThumbnailRequest(int width, int height, String key) {
            this.width = width;
            this.height = height;
            this.key = key;
        }
    }

    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    public DiskCacheConfig config;
    public LruCache<String, Bitmap> memoryCache;
    public DiskLruCache diskCache;
    public final Object lock = new Object();
    public boolean initializing = false;


    public DiskBitmapCache(DiskCacheConfig diskCacheConfig) {
        this.config = diskCacheConfig;

        try {
            if (memoryCache == null) {
                memoryCache = new BitmapLruCache(this, config.maxSizeKb);
            }
            // An IOException from opening is swallowed here, so diskCache stays null and later
            // disk calls retry the open.
            openDiskCache();
        } catch (IOException ioe) {}
    }

    public void flushDiskCache() {
        synchronized (lock) {
            try {
                diskCache.flush();
            } catch (IOException ex) {
                //ignored
            }
        }
    }

    public Bitmap getBitmap(String key) throws IOException {
        synchronized (lock) {
            // wait releases the lock while blocked, and the loop rechecks the flag after each
            // wake-up; an interrupt just waits again.
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {}
            }
            if (!ensureDiskCacheOpen()) throw new IOException("Disk cached couldn't be opened");
        }
        InputStream cacheStream = null;
        try {
            Bitmap result = null;
            DiskLruCache.Value snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            cacheStream = new java.io.FileInputStream(snapshot.getFile(0));
            if (cacheStream != null) {
                cacheStream = new BufferedInputStream(cacheStream);
                // decodeStream yields null when the file cannot be decoded, and that null is
                // returned.
                result = BitmapFactory.decodeStream(cacheStream, null, null);
            }
            return result;

        } catch (IOException e) {
            return null;
        } finally {
            if (cacheStream != null) {
                try {
                    cacheStream.close();
                } catch (IOException ignored) {
                    //ignored
                }
            }
        }
    }

    public Bitmap getFromMemory(String key, ThumbnailRequest request) {
        // Variants of one image at different sizes use different memory keys: key a with request
        // key _64 reads a_64.
        return key == null ? null : memoryCache.get(AppHelpers.newBuilder(key).append(request.key).toString());
    }

    public Bitmap thumbnail(Bitmap bitmap, int width, int height) {
        if ((bitmap.getWidth() == width && bitmap.getHeight() == height) || width == -1 || height == -1) {
            return bitmap;
        } else {
            // extractThumbnail scales and crops to the center, so 200 by 100 to 50 by 50 keeps the
            // middle 100 by 100 and scales it down.
            return ThumbnailUtils.extractThumbnail(bitmap, width, height);
        }
    }

    public final void openDiskCache() throws IOException {
        synchronized (lock) {
            initializing = true;
            try {
            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = config.cacheDir;
                if (diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    // Each entry holds one value, so its file is index 0. The disk limit is 10 *
                    // 1024 * 1024, which is 10485760 bytes.
                    diskCache = DiskLruCache.open(diskCacheDir, 1, 1, 10 * 1024 * 1024L);
                }
            }
            } finally {
                // Clearing the flag and waking waiters in finally holds even when opening throws.
                initializing = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Callers hold the lock, and an IOException from opening propagates to them.
     */
    public final boolean ensureDiskCacheOpen() throws IOException {
        boolean shouldOpen = diskCache == null || diskCache.isClosed();
        if (shouldOpen) {
            openDiskCache();
            if (diskCache == null || diskCache.isClosed()) {
                return false;
            }
        }
        return true;
    }

    public void putBitmap(String key, Bitmap data, ThumbnailRequest request) throws IOException {
        // The memory copy is stored before any disk step, so it stays even when the disk write
        // fails or throws.
        putToMemory(key, data, request);
        synchronized (lock) {
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            if (!ensureDiskCacheOpen())
                throw new IOException("Disk cached couldn't be opened");
        }
        if (key != null) {
            OutputStream out = null;
            // Any exception during the disk write is swallowed, so only the open check above can
            // throw to the caller.
            try {
                DiskLruCache.Value snapshot = diskCache.get(key);
                // An existing disk entry is never overwritten. A null editor skips the write.
                if (snapshot == null) {
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if (editor != null) {
                        try {
                        out = new java.io.FileOutputStream(editor.getFile(0));
                        // The full bitmap is written with the configured format and quality, PNG
                        // at 100 by default, not the resized memory copy.
                        data.compress(config.format, config.quality, out);
                        editor.commit();
                        out.close();
                        } finally {
                            // Discards the entry when compress or commit threw before the commit.
                            editor.abortUnlessCommitted();
                        }
                    }
                }
                flushDiskCache();
            } catch (final Exception e) {
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void putToMemory(String key, Bitmap data, ThumbnailRequest request) {
        // The memory copy is resized by thumbnail to the request's width and height.
        memoryCache.put(AppHelpers.newBuilder(key).append(request.key).toString(), thumbnail(data, request.width, request.height));
    }

    public void removeBitmap(String key) throws IOException {
        synchronized (lock) {
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }

            if (!ensureDiskCacheOpen()) {
                throw new IOException("Disk cached couldn't be opened");
            }
        }
        try {
            // Only the disk entry is removed, so memory entries for this key stay until evicted.
            diskCache.remove(key);
            flushDiskCache();
        } catch (IOException ignored) {
            //ignored
        }
    }
}
