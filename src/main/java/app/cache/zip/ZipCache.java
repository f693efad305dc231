/*
 * Provides one lazily created UriCache named "zip_cache". Its keys are the Uri string with ".zip"
 * appended, so every key ends in that suffix.
 */
package app.cache.zip;

import android.net.Uri;

import app.cache2.UriCache;

import java.io.IOException;

public final class ZipCache extends UriCache {
    @Override
    public String getKeyString(Uri uri) {
        return uri.toString() + ".zip";
    }

    public static ZipCache instance;

    public static ZipCache getInstance() throws IOException {
        if (instance == null) {
            instance = new ZipCache();
        }

        return instance;
    }

    public ZipCache() throws IOException {
        super("zip_cache");
    }
}
