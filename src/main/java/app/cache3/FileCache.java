/*
 * Maps URIs to files under a per-subclass cache directory and downloads missing ones, supplying
 * the key, lookup and download steps that KeyedCache.get calls in that order. Local file URIs map
 * to themselves and are never downloaded. Other URIs become a name made of the modification time
 * and a compressed, Base64-encoded key string, nested into directories when long. Hits inside the
 * directory get their timestamp refreshed, and downloads are written to a temporary sibling and
 * then renamed into place.
 */
package app.cache3;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.fenlerel.cache.DailyPruneService;

import com.fenlerel.util.IoUtils;
import app.files.FileUtils;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

public abstract class FileCache extends KeyedCache<File, File> {
    public File dir;

    /**
     * Throws IOException when the directory can't be created, and each construction enqueues
     * pruning work.
     */
    public FileCache(String subdir) throws IOException {
        dir = getCacheFile(subdir);
        dir.mkdirs();
        if (!dir.exists())
            throw new IOException();

        //Queue up async call for cleaning up old files
        Intent serviceIntent = new Intent(BaseApplication.get(), DailyPruneService.class);
        DailyPruneService.enqueueWork(serviceIntent);


    }

    public static File getCacheFile(String subdir) {
        File cacheDir = FileUtils.getCacheDirectory();
        String path = AppHelpers.appendTwo(AppHelpers.newBuilder("kesch"), File.separator, subdir);
        return new File(cacheDir, path);
    }

    public abstract InputStream openStream(Uri uri) throws IOException;

    public abstract long getRemoteTimestamp(Uri uri);

    public abstract String getKeyString(Uri uri);

    public String getSuffix() {
        return null;
    }

    @Override
    public final File toKey(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File f = dir;
        StringBuilder sb = new StringBuilder();
        // With the modification time as prefix, a changed remote object maps to a new name, so a
        // stale entry is not found.
        sb.append(Long.toString(getModified(uri)));
        sb.append('_');

        String urlString = getKeyString(uri);

        // The key string may be very long or contain characters that are not
        // allowed in file names, so it is compressed and Base64-encoded.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(baos);
        try {
            // Each char is written as two bytes, low then high, because write(int) keeps only the
            // low 8 bits.
            for (int i = 0; i < urlString.length(); ++i) {
                char ch = urlString.charAt(i);
                dos.write(ch);
                dos.write(ch >> 8);
            }
            dos.close();
        } catch (IOException ex) {
            // Should not happen
            throw new RuntimeException(ex);
        }

        sb.append(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP | Base64.URL_SAFE
                | Base64.NO_PADDING)); // without '='

        // cut too long filenames
        String fn = sb.toString();
        final int limit = 100;
        final int fnl = fn.length();
        int left = fnl;
        // extra counts the separators that splitting inserts. A 250-character name gives extra 2,
        // and 252 exceeds 100, so it becomes segments of 100, 100 and 50 characters, each followed
        // by a separator. A 100-character name gives extra 0 and stays whole.
        final int extra = (left - 1) / limit;    // extra chars for subdirs
        if (left + extra > limit) {
            sb = new StringBuilder(left + extra);
            int start = 0;
            while (start + limit < left) {
                int end = start + limit;
                sb.append(fn, start, end);
                sb.append(File.separatorChar);
                start = end;
            }
            sb.append(fn, start, fnl);
            sb.append(File.separatorChar);
            fn = sb.toString();
            //create needed subdirs
            File subdir = new File(f, fn);
            // This creates the whole chain, the last segment included, so the file can be placed
            // inside it under the URI's last path segment.
            subdir.mkdirs();

            fn += uri.getLastPathSegment();

        }
        String suffix = getSuffix();
        if (suffix != null) {
            fn = AppHelpers.concatStrings(fn, suffix);
        }

        return new File(f, fn);
    }

    public long getModified(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme()) ?
                new File(uri.getPath()).lastModified() :
                getRemoteTimestamp(uri);
    }

        @Override
    public File lookup(File result) {
        synchronized (DailyPruneService.class) {
            // Refreshing the timestamp marks the entry as recently used. It happens under the
            // DailyPruneService class monitor, so it can't interleave with code that synchronizes
            // on that class.
            if (result.exists()) {
                // Update timestamp.
                String path = result.getAbsolutePath();
                String keshPath = dir.getAbsolutePath();
                if (path.startsWith(keshPath)) { // only for files in this cache directory
                    result.setLastModified(System.currentTimeMillis());
                }
            } else {
                result = null;
            }
            return result;
        }
    }

    @Override
    public File download(Uri uri, File dst) throws IOException {
        // A local file that lookup did not find has nothing to fetch.
        if ("file".equalsIgnoreCase(uri.getScheme()))
            throw new FileNotFoundException();

        // Copying to the name plus "!" and renaming afterwards means the key path appears only
        // once the copy is complete.
        File temp = new File(dst.getPath() + "!");

        File tempDir = temp.getParentFile();

        if (!tempDir.exists() && !tempDir.mkdirs())
            throw new IOException();

        FileOutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(temp);
            in = openStream(uri);
            IoUtils.copy(in, out);
            // Closing inside try lets a failed flush surface as an exception. The quiet closes in
            // finally cover the error path.
            out.close();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }

        if (!temp.renameTo(dst))
            throw new IOException();

        return dst;
    }
}
