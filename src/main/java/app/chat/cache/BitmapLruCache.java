/*
 * In-memory LRU cache of bitmaps by string key whose size budget is counted in kilobytes, so
 * maxSize is a total in KB.
 */
package app.chat.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(DiskBitmapCache diskCache, int maxSize) {
        super(maxSize);
    }

    @SuppressLint("NewApi")
    @Override
    public int sizeOf(String key, Bitmap value) {
        // size in kilobytes, at least 1
        final int bitmapSize = (
                Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ?
                        value.getAllocationByteCount() : value.getByteCount()
                ) / 1024;
        // For example, a 100 by 100 ARGB_8888 bitmap of 40000 bytes counts 39.
        return bitmapSize == 0 ? 1 : bitmapSize;
    }
}
