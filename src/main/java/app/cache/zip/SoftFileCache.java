package app.cache.zip;

import android.net.Uri;
import android.text.TextUtils;

import app.files.Locations;
import app.cache3.KeyedCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import app.archive.zip.ZipFile;

/**
 * Keeps opened ZipFile objects behind soft references, so the collector can reclaim them under memory
 * pressure. The entries are keyed by archive Uri and modification time.
 */
public final class SoftFileCache extends KeyedCache {
    public static SoftFileCache instance;

    public static SoftFileCache getInstance() throws IOException {
        if (instance == null) {
            instance = new SoftFileCache();
        }

        return instance;
    }

    public Map<CacheKey, SoftReference<ZipFile>> entries = new HashMap<>();

    @Override
    public Object lookup(Object object) {
        CacheKey key = (CacheKey) object;
        SoftReference<ZipFile> cachedFile = entries.get(key);

        if (cachedFile != null) {
            ZipFile file = cachedFile.get();
            String password = key.name;

            // A key with an empty or null name matches any live entry. Otherwise the entry's encoding
            // must equal the key's name.
            if (file != null && (TextUtils.isEmpty(password) || password.equals(file.encoding))) {
                return file;
            }
        }

        return null;
    }

    @Override
    public Object toKey(Uri zipUri) {
        try {
            // Segment 0 of the zip Uri is the archive Uri and segment 1 becomes the key's name.
            // IOException is rethrown unchecked because toKey declares none.
            Uri uri = Uri.parse(Locations.getPathSegment(zipUri, 0));
            return new CacheKey(uri, ZipCache.getInstance().getModified(uri), Locations.getPathSegment(zipUri, 1));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object download(Uri zipUri, Object object) throws IOException {
        CacheKey key = (CacheKey) object;
        // The entry is built from the File that ZipCache returns for the archive Uri.
        File file = (File) ZipCache.getInstance().get(key.uri);

        ZipFile fileEntry = new ZipFile(file, key.name);
        entries.put(key, new SoftReference<>(fileEntry));
        return fileEntry;
    }
}
