/*
 * Moves bytes between streams through an 8 KB buffer. It either collects them into a UTF-8 string
 * or copies them to another stream, with optional progress callbacks.
 */
package com.fenlerel.connect.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public interface Listener {
        void onProgress(long value);
    }

    /**
     * Reads to the end of the stream but leaves it open for the caller.
     */
    public static String read(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read = 0;
        byte[] buffer = new byte[8192];
        while ((read = is.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, read);
        }
        baos.flush();

        return new String(baos.toByteArray(), "utf-8");
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        copy(is, os, null);
    }

    public static void copy(InputStream is, OutputStream os, Listener listener) throws IOException {
        int read = 0;
        byte[] buffer = new byte[8192];
        while ((read = is.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, read);
            if (listener != null) {
                // Passes the size of this chunk, not a running total, so a listener must add the
                // values up itself.
                listener.onProgress(read);
            }
        }
        // Both streams are closed here after a complete copy.
        is.close();
        os.close();
    }

}
