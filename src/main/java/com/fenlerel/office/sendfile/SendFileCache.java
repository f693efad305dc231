/*
 * Keeps copies of files to send in a file cache named send_file_cache, keyed by the URI string,
 * through one lazily created instance. Nothing is fetched remotely: openStream always throws, and
 * the remote modified time is always 0.
 */
package com.fenlerel.office.sendfile;

import android.net.Uri;

import com.fenlerel.cache.FileCache;
import com.fenlerel.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class SendFileCache extends FileCache {
    private static SendFileCache instance;

    private SendFileCache() {
        super("send_file_cache");
    }

    public static SendFileCache getInstance() {
        if (instance == null)
            instance = new SendFileCache();
        return instance;
    }

    public final File fetchToFile(Uri fileUri, File dest) {
        // When dest is missing, the result comes from the cache as is; otherwise dest is copied
        // over the cached file for this URI, and that copy is returned.
        if (!dest.exists()) {
            return (File) get(fileUri);
        }
        File tmpFileDest = getFile(fileUri);
        FileUtils.copyFile(dest, tmpFileDest);
        return tmpFileDest;
    }

    @Override
    protected final String getKey(Uri fileUri) {
        return fileUri.toString();
    }

    @Override
    protected final InputStream openStream(Uri key) throws FileNotFoundException {
        throw new FileNotFoundException();
    }

    @Override
    protected final long getRemoteLastModified(Uri key) {
        return 0;
    }
}
