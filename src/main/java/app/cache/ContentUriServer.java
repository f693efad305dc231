/*
 * Serves device content to other components through a loopback HTTP proxy, so it can be streamed
 * by URL. The constructor searches for a free port, starting at the static port value. It then
 * starts an embedded NanoHTTPD server on localhost. buildProxyUri encodes a source URI into a path
 * on that port and appends a per-process access token. serve reverses the encoding with decodeUri,
 * checks the token, opens the content or file entry, and answers with a full, partial (Range) or
 * error response. getInstance must run before proxy URIs are built, so that port matches the bound
 * server.
 */
package app.cache;

import android.util.Base64;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.accounts.files.FileEntry;
import app.about.util.MimeUtils;
import app.backup.FileOps;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.office.Component;
import com.fenlerel.office.exceptions.Base64DecoderException;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Set;

public class ContentUriServer {

    public static final String TAG = "c";
    /**
     * Starting point for the free-port search; the constructor raises it until a bind succeeds,
     * and buildProxyUri reads it, so the two agree only once the server has been created.
     */
    public static int port = 51154;
    public static ContentUriServer instance;

    /**
     * Assigned before start() is called, so it holds the server object even if start throws.
     */
    public static UriRequestServer server;

    private static final String TOKEN_PARAM = "t";
    /**
     * Generated once per class load and never rotated; every proxy URI carries it, and serve
     * rejects requests that lack it.
     */
    private static final String ACCESS_TOKEN = createAccessToken();

    /**
     * Writes 16 random bytes as two lowercase hex digits each, giving 32 characters; masking with
     * 0xff stops negative bytes from being formatted as eight-digit ints.
     */
    private static String createAccessToken() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * MessageDigest.isEqual takes the same time wherever the bytes first differ; a missing
     * parameter (null) fails at once.
     */
    private static boolean hasValidToken(@Nullable String token) {
        return token != null && MessageDigest.isEqual(
                token.getBytes(StandardCharsets.UTF_8), ACCESS_TOKEN.getBytes(StandardCharsets.UTF_8));
    }

    public ContentUriServer() {
        ServerSocket serverSocket = null;
        // let's find free port first
        do {
            try {
                serverSocket = new ServerSocket();
                serverSocket.bind(new InetSocketAddress(port));
            } catch (IOException e) {
                serverSocket = null;
                port += 1;
            }
        } while (serverSocket == null);

        try {
            // Releases the probe socket so the HTTP server can bind the same port; if start then
            // fails, the IOException is only printed.
            serverSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close testing socket.");
        }

        try {
            server = new UriRequestServer("localhost", port);
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared instance lazily, which also starts the server.
     */
    public static ContentUriServer getInstance() {
        if (instance == null) {
            instance = new ContentUriServer();
        }
        return instance;
    }

    public static Uri buildProxyUri(Uri uri, @Nullable String optFilename) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("http")
                .encodedAuthority("127.0.0.1" + ":" + port);

        builder.appendPath(Base64.encodeToString(uri.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        builder.appendPath(optFilename != null ? optFilename : FileOps.getFileName(uri));
        builder.appendQueryParameter(TOKEN_PARAM, ACCESS_TOKEN);
        Uri uri1 = builder.build();
        return uri1;
    }


    /**
     * Reverses buildProxyUri's path. It requires a leading slash, drops everything from the last
     * slash on (the filename), and Base64-decodes the part in between. For example, "/<b64>/a.pdf"
     * decodes only "<b64>". Input that Base64 rejects yields null.
     */
    @Nullable
    public static Uri decodeUri(String encodedUri) {
        if (!encodedUri.startsWith("/")) {
            return null;
        }

        int slash = encodedUri.lastIndexOf('/');
        if (slash == -1) {
            return null;
        }

        String uriPart = encodedUri.substring(1, slash);

        try {
            byte[] bytes = uriPart.getBytes();
            return Uri.parse(new String(Base64.decode(bytes, Base64.URL_SAFE)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public class UriRequestServer extends NanoHTTPD {
        public UriRequestServer(String host, int port) {
            super(host, port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Set<String> headers = session.getHeaders().keySet();
            String requestLog = "Request " + session.getRemoteIpAddress() + " " + session.getUri();
            for (String headerKey : headers) {
                String headerValue = session.getHeaders().get(headerKey);
            }
            for (String paramKey : session.getParms().keySet()) {
                String headerValue = session.getHeaders().get(paramKey);
            }

            // The token is checked before any decoding or content access, so requests without it
            // get 403 and never touch content.
            if (!hasValidToken(session.getParms().get(TOKEN_PARAM))) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "Forbidden");
            }

            Response res = null;
            Uri uri = null;
            try {
                InputStream fis;
                Uri finalUri = decodeUri(session.getUri());
                uri = finalUri;
                String mime;
                long contentLength;

                // content: URIs take their MIME type from the resolver and their size from the
                // OpenableColumns.SIZE column. Any failure in that size query leaves -1, which
                // forces the plain 200 path below. Other schemes go through FileEntry, whose
                // getQuotaUsed supplies the length.
                if (finalUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    fis = FileOps.openInputStream3(finalUri);
                    mime = BaseApplication.get().getContentResolver().getType(finalUri);
                    try (Cursor cursor = BaseApplication.get().getContentResolver().query(finalUri, null, null, null, null)) {
                        long size = -1;
                        cursor.moveToFirst();
                        size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                        contentLength = size;
                    } catch (Exception e) {
                        Debug.logException(e);
                        contentLength = -1;
                    }
                } else {
                    FileEntry file = FileOps.getEntry(finalUri, null);
                    fis = file.openStreamFor(null);
                    mime = file.getMimeType();
                    contentLength = file.getQuotaUsed();
                }

                String rangeHeader = session.getHeaders().get("range");

                // "bytes=200-499" gives start 200 and end 499. "bytes=200-" sets start to 200,
                // then the empty end fails to parse, so end stays -1. "bytes=-500" has its dash at
                // index 0, so nothing is parsed and start stays 0.
                long start = 0, end = -1;
                if (rangeHeader != null) {
                    if (rangeHeader.startsWith("bytes=")) {
                        rangeHeader = rangeHeader.substring("bytes=".length());
                        int minus = rangeHeader.indexOf('-');
                        try {
                            if (minus > 0) {
                                start = Long.parseLong(rangeHeader.substring(0, minus));
                                end = Long.parseLong(rangeHeader.substring(minus + 1));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                // Sends the whole stream with 200 when there is no Range header or the length is
                // unknown.
                if (rangeHeader == null || start < 0 || contentLength < 0) {
                    res = newFixedLengthResponse(Response.Status.OK, mime, fis, contentLength);
                } else {
                    // Change return code and add Content-Range header when skipping is
                    // requested
                    if (start <= contentLength) {
                        // An open or oversized end is clamped to the last byte. For example, with
                        // length 1000 and "bytes=200-", end becomes 999, newLen 800, and
                        // Content-Range is "bytes 200-999/1000".
                        if (end < 0 || end >= contentLength) {
                            end = contentLength - 1;
                        }
                        long newLen = end - start + 1;
                        if (newLen < 0) {
                            newLen = 0;
                        }

                        long dataLen = newLen;
                        // skip to the range start, with a bounded number of attempts
                        int tryes = 0;
                        // InputStream.skip may skip fewer bytes than asked, so it is repeated
                        // until start is reached; tryes caps the attempts at start, so a stream
                        // that keeps returning 0 cannot loop forever.
                        for (long n = 0; n < start && tryes < start; tryes++) {
                            n += fis.skip(start - n);
                        }


                        res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, fis, dataLen);
                        String contentRange = "bytes " + start + "-" + end + "/" + contentLength;
                        res.addHeader("Content-Range", contentRange);
                    } else {
                        // When start lies beyond the length, the answer is 416 with "bytes
                        // 0-0/<length>"; the stream is closed here because no response body owns
                        // it.
                        res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
                        String contentRange = "bytes 0-0/" + contentLength;
                        res.addHeader("Content-Range", contentRange);
                        fis.close();
                    }
                }
            } catch (FileNotFoundException fnfe) {
                res = newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "File not found");
                Log.e(TAG, "File not found", fnfe);
            } catch (Throwable e) {
                Log.e(TAG, "Problem while forming response ", e);
            }
            String responseLog = "response prepared " + uri;
            return res;
        }
    }

    /**
     * Checks run in order. file: URIs give false. content: URIs that map to a file URI give false
     * unless the device is in television mode without the premium overlay. A file type with a
     * Component gives false. Otherwise a video or audio MIME type, taken first from mime and then
     * from the file type, gives true.
     */
    @Deprecated
    public static boolean isMediaUri(@NonNull Uri uri, @NonNull String mime, @NonNull String fileType) {
        if ("file".equals(uri.getScheme()))
            return false;
        if ("content".equals(uri.getScheme()) && FileOps.getFileUriForContent(uri) != null)
        {
            if (!DeviceUtils.isTelevisionMode() || VersionCompatibilityUtils.isPremiumOverlay()) {
                return false;
            }
        }
        if (Component.fromFileType(fileType) != null)
            return false;
        if (Debug.wtf(!TextUtils.isEmpty(mime))) {
            if (mime.contains("video") || mime.contains("audio")) {
                return true;
            }
        }
        String m = MimeUtils.getMimeType(fileType);
        if (m.contains("video") || m.contains("audio"))
            return true;

        return false;
    }

}
