/*
 * Sizes bitmap drawables by their pixel buffer and recycles the bitmap whenever the cache drops or
 * replaces an entry, so a bitmap must not be drawn after it leaves the cache.
 */
package com.fenlerel.office.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.Map;

public final class BitmapCache<Key> extends SizedCache<Key, BitmapDrawable> {

    public BitmapCache(Context context, Map<Key, CacheEntry<Key, BitmapDrawable>> map) {
        super(map);
    }

    @Override
    protected final void releaseData(BitmapDrawable data) {
        data.getBitmap().recycle();
    }

    @Override
    protected final int sizeOf(BitmapDrawable data) {
        final Bitmap bmp = data.getBitmap();

        // Bytes in the pixel buffer: a 100x100 ARGB_8888 bitmap has 400 row bytes, giving 40000.
        return bmp.getRowBytes() * bmp.getHeight();
    }
}
