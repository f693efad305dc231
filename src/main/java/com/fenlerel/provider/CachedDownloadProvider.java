/*
 * Serves remote images through a content provider: a web URL is wrapped into a content URI whose
 * first path segment is the encoded URL and whose second is "0", and opening that URI for reading
 * returns a file from a download cache directory. When the cached file is absent, openFile starts
 * or reuses a DownloadTask on its own thread, polls until it finishes or a one-minute limit
 * passes, and reports failures as FileNotFoundException. The task decodes the image, re-encodes it
 * as PNG into a temporary file and renames it into place. The static tasks and errors maps are
 * shared between provider calls and the download threads.
 */
package com.fenlerel.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.cache.FileCache;
import com.fenlerel.connect.client.utils.TrackingKeys;
import com.fenlerel.office.exceptions.Base64DecoderException;
import com.fenlerel.office.codec.base64.UrlCodec;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;
import com.fenlerel.tagmanager.TagManagerProxy;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLHandshakeException;

public class CachedDownloadProvider extends ContentProvider {

    public static File getDownloadCacheDir () {
        return new File (FileCache.getBaseCacheDir (), "downloadCache");
    }

    /**
     * Opening the stream through the content resolver routes to openFile, which blocks until the
     * download finishes, fails or times out; the stream is closed at once, so the returned file is
     * normally already populated, and failures arrive as FileNotFoundException.
     */
    public static File getCachedFile (String url) throws FileNotFoundException {
        Uri uri = toCacheUri (Uri.parse (url));
        IoUtils.closeStream (BaseApplication.get ().getContentResolver ().openInputStream (uri));
        return getFileInCache (getCacheKey (uri));
    }

    /**
     * Returns null unless the URI has the content scheme, this provider's authority, exactly two
     * path segments and "0" as the second. The key is the decimal String.hashCode of the encoded
     * segment and may be negative, e.g. "-1234"; segments with equal hash codes map to the same
     * file.
     */
    public static String getCacheKey (final Uri uri) {
        String result = null;
        if (ContentResolver.SCHEME_CONTENT.equals (uri.getScheme ()) && AUTHORITY.equals (uri.getAuthority ())) {
            final List<String> segments = uri.getPathSegments ();
            if (segments.size () == 2 && "0".equals (segments.get (1))) {
                final String key = segments.get (0);
                int code = key.hashCode ();
                result = String.format ("%d", code);
            }
        }
        return result;
    }

    public static Uri toCacheUri (final Uri uri) {
        Uri.Builder builder = new Uri.Builder ();
        builder.scheme (ContentResolver.SCHEME_CONTENT);
        builder.authority (AUTHORITY);
        builder.appendPath (UrlCodec.encode (uri.toString ()));
        builder.appendPath ("0");
        return builder.build ();
    }

    /**
     * Unlike getCachedFile this only computes the path without triggering a download, so the file
     * may not exist.
     */
    public static File getCacheFile (String url) {
        return getFileInCache (getCacheKey (toCacheUri (Uri.parse (url))));
    }

    /**
     * Goes through the resolver to this provider's delete, so true means a cached file was
     * actually removed.
     */
    public static boolean deleteFromCache (String url) {
        return BaseApplication.get ().getContentResolver ().delete (toCacheUri (Uri.parse (url)), null, null) != 0;
    }

    /**
     * Built during class initialization, so BaseApplication.get() must already work when this
     * class loads; URIs with any other authority are rejected by getCacheKey and
     * decodeOriginalUri.
     */
    public static final String AUTHORITY = BaseApplication.get ().getPackageName () + ".cacheddownloadprovider";

    /**
     * Upper bound in milliseconds on how long openFile waits for a download.
     */
    private final int timeout = 1 * 60 * 1000;

    @Override
    public boolean onCreate () {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile (final Uri uri, final String mode) throws FileNotFoundException {
        // Only the exact mode "r" is accepted; "rw", "w" and similar are refused even when the
        // file exists.
        if (!"r".equals (mode)) {
            throw new FileNotFoundException ("not read mode");
        }
        // A failure recorded by an earlier download is consumed here once: this open throws it,
        // and because it is removed the next open retries.
        Exception ex = errors.remove (uri);
        if (ex != null) {
            throw new FileNotFoundException (ex.getMessage ());
        }
        final String key = getCacheKey (uri);
        if (key == null) {
            throw new FileNotFoundException ("wrong url format");
        }
        final File file = getFileInCache (key);
        if (!file.exists ()) {
            DownloadTask task;
            int time = 0;
            // Locking the map makes check-and-insert atomic, so concurrent openers of one URI
            // share a task; a finished task is replaced, which retries a failed or cancelled
            // download.
            synchronized (tasks) {
                task = tasks.get (uri);
                if (task == null || task.finished) {
                    task = new DownloadTask (uri);
                    tasks.put (uri, task);
                    new Thread (task).start ();
                }
            }
            // wait for the download to finish or time out
            while (!task.finished && time < timeout) {
                // Only sleep time is counted, in 100 ms steps, so the wait ends after about 600
                // sleeps; on timeout the task keeps running and control falls through to the
                // existence check. Interrupts do not end the wait.
                try {
                    Thread.sleep (100);
                    time += 100;
                    new StringBuilder ("waiting ").append (decodeOriginalUri (uri)).append (" for ").append (time);
                } catch (InterruptedException e) {
                }
            }
            // Only exceptions thrown out of download land in task.error; failures that download
            // puts into the errors map leave this null, so this open ends with the bare exception
            // below and the stored error is thrown by the next open.
            if (task.error != null) {
                throw new FileNotFoundException (task.error.getMessage ());
            }
        }
        try {
            // The file can still be missing after a timeout, a cancellation or an undecodable
            // image, which reaches the final throw.
            if (file.exists ()) {
                return ParcelFileDescriptor.open (file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (FileNotFoundException fnf) {
            // Rethrown unchanged to keep its message; other throwables are reported and converted
            // because openFile may only declare FileNotFoundException.
            throw fnf;
        } catch (Throwable e) {
            Debug.report (e);
            throw new FileNotFoundException (e.getMessage ());
        }
        throw new FileNotFoundException ();
    }

    @Override
    public ParcelFileDescriptor openFile (Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        // The cancellation signal is ignored; this takes the same blocking path.
        return openFile (uri, mode);
    }

    /**
     * Keyed by cache URI; entries stay after finishing until delete removes them or a new task
     * replaces them.
     */
    static final ConcurrentHashMap<Uri, DownloadTask> tasks = new ConcurrentHashMap<Uri, DownloadTask> ();

    private static ConcurrentHashMap<Uri, Exception> errors = new ConcurrentHashMap<Uri, Exception> ();

    /**
     * Inverse of toCacheUri; returns null for foreign or malformed URIs and reports a segment that
     * UrlCodec cannot decode.
     */
    private static Uri decodeOriginalUri (final Uri uri) {
        Uri result = null;
        if (ContentResolver.SCHEME_CONTENT.equals (uri.getScheme ()) && AUTHORITY.equals (uri.getAuthority ())) {
            final List<String> segments = uri.getPathSegments ();
            if (segments.size () != 2) {
                result = null;
            } else if (!"0".equals (segments.get (1))) {
                result = null;
            } else {
                try {
                    final String srcString = segments.get (0);
                    final String urlString = UrlCodec.decode (srcString);
                    result = Uri.parse (urlString);
                } catch (Base64DecoderException e) {
                    Debug.report (e);
                    result = null;
                }
            }
        }
        return result;
    }

    private static File getFileInCache (final String key) {
        File dir = CachedDownloadProvider.getDownloadCacheDir ();
        return new File (dir, key);
    }

    /**
     * run stores any throwable from download as error before setting finished, and both are
     * volatile, so a waiter that sees finished also sees the error.
     */
    private final class DownloadTask implements Runnable {
        public volatile boolean finished;
        public volatile Exception error;
        /**
         * Set by delete from another thread and checked at three points in download.
         */
        volatile boolean cancelled = false;
        private Uri uri;

        @Override
        public final void run () {
            try {
                download (uri);
            } catch (Throwable e) {
                error = new Exception (e);
            }
            finished = true;
        }

        public DownloadTask (final Uri uri) {
            this.uri = uri;
        }

        /**
         * The parameter shadows the field: after decoding, the local uri is the web address while
         * this.uri stays the cache URI used for the key and the errors map. A null decode result
         * makes uri.toString throw, which run records as the error.
         */
        private synchronized boolean download (Uri uri) throws IOException {
            InputStream is = null;
            IOException ioe = null;
            Exception ex = null;
            try {
                uri = decodeOriginalUri (uri);
                String urlStr = uri.toString ();
                final boolean isWebp = urlStr.toLowerCase (Locale.ENGLISH).contains ("webp");
                String key = getCacheKey (this.uri);
                File targetFile = getFileInCache (key);
                // the image is written to a temporary file first and then renamed
                File tempFile = new File (targetFile.getParent (), targetFile.getName () + ".tmp_");
                // Creates the cache directory on first use.
                targetFile.getParentFile ().mkdirs ();
                URL url = new URL (urlStr);
                URLConnection conn = url.openConnection ();
                // A one-second connect timeout, separate from the one-minute wait in openFile.
                conn.setConnectTimeout (1 * 1000);
                is = conn.getInputStream ();
                // Skips decoding when delete cancelled the task while connecting.
                if (cancelled) {
                    return false;
                }
                new StringBuilder ().append ("downloading ").append (uri);
                Bitmap bm;
                if (isWebp) {
                    // webp data is read fully and decoded from the byte array
                    final byte[] bytes = org.apache.commons.compress.utils.IOUtils.toByteArray (is);
                    // Both branches decode to ARGB_8888; decoding yields null for data that is not
                    // a readable image.
                    bm = BitmapFactory.decodeByteArray (bytes, 0, bytes.length, new BitmapFactory.Options () {{
                        inPreferredConfig = Bitmap.Config.ARGB_8888;
                    }});
                } else {
                    bm = BitmapFactory.decodeStream (is, null, new BitmapFactory.Options () {{
                        inPreferredConfig = Bitmap.Config.ARGB_8888;
                    }});
                }
                if (cancelled) {
                    return false;
                }
                // A null bitmap writes nothing but still returns true, so openFile finds no file
                // and throws a bare FileNotFoundException.
                if (bm != null) {
                    FileOutputStream fos = new FileOutputStream (tempFile);
                    // PNG is lossless, so the quality argument has no effect.
                    bm.compress (Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close ();
                    // Writing to the ".tmp_" file first means a reader checking targetFile.exists
                    // does not see a half-written PNG.
                    tempFile.renameTo (targetFile);
                }
                // A delete that arrived during decoding removes the freshly written file.
                if (cancelled && targetFile.exists ()) {
                    targetFile.delete ();
                }
                return true;
            } catch (FileNotFoundException e) {
                Log.e ("WebImageUtil", "warning loading drawable", e);
                errors.put (this.uri, e);
            } catch (SSLHandshakeException e) {
                Log.e ("WebImageUtil", "warning loading drawable", e);
                errors.put (this.uri, e);
            } catch (UnknownHostException e) {
                Log.e ("WebImageUtil", "warning loading drawable", e);
                errors.put (this.uri, e);
            } catch (UnsupportedEncodingException e) {
                Log.e ("WebImageUtil", "error loading drawable", e);
                ioe = e;
                ex = e;
            } catch (MalformedURLException e) {
                Log.e ("WebImageUtil", "error loading drawable", e);
                ioe = e;
                ex = e;
            } catch (IOException e) {
                Log.e ("WebImageUtil", "error loading drawable", e);
                ioe = e;
                ex = e;
            } finally {
                // Closes the connection stream on every path, including the early cancelled
                // returns.
                IoUtils.closeStream (is);
            }
            if (ex != null) {
                // The analytics event is sent only when the tag manager flag is on; it defaults to
                // off.
                if (TagManagerProxy.getBooleanOrDefault (TrackingKeys.errorLogKey, false)) {
                    AnalyticsTracker.sendEvent ("error", "WebImageUtil", ioe.getMessage ());
                }
                throw ioe;
            }
            return false;
        }
    }

    @Override
    public Cursor query (final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Queries are unsupported; callers get null.
        return null;
    }

    @Override
    public int update (final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // Updates are unsupported and report zero rows.
        return 0;
    }

    @Override
    public int delete (final Uri uri, final String selection, final String[] selectionArgs) {
        // Returns 1 only when the file existed and was deleted. A running task is flagged and
        // dropped from the map, so it stops at its next check and the next open starts a fresh
        // download.
        int result = 0;
        final String key = getCacheKey (uri);
        if (key != null) {
            final File file = getFileInCache (key);
            result = file.exists () && file.delete () ? 1 : 0;
            final DownloadTask task = tasks.get (uri);
            if (task != null) {
                task.cancelled = true;
                tasks.remove (uri);
            }
        }
        return result;
    }

    @Override
    public String getType (final Uri uri) {
        // No MIME type is reported.
        return null;
    }

    @Override
    public Uri insert (final Uri uri, final ContentValues values) {
        // Inserts are unsupported and return null.
        return null;
    }
}
