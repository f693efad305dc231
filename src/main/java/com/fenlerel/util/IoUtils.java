package com.fenlerel.util;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ReadableByteChannel;

/** The one home of the stream helpers the sources import as IoUtils: copying, reading, closing. */
public final class IoUtils {

    private static final String TAG = "IoUtils";
    private static final int BUFFER = 64 * 1024;

    private IoUtils() {
    }

    /** Copies all of in to out and returns the number of bytes; neither stream is closed. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[BUFFER];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        return copy(in, out);
    }

    /** Reads until buf is full or the stream ends; returns the number of bytes read. */
    public static int readFully(InputStream in, byte[] buf) throws IOException {
        int fill = 0;
        while (fill < buf.length) {
            int n = in.read(buf, fill, buf.length - fill);
            if (n < 0) break;
            fill += n;
        }
        return fill;
    }

    /** Fills the buffer from the channel (from its position to its limit), then flips it for reading. */
    public static void readFully(ReadableByteChannel channel, ByteBuffer buf) throws IOException {
        while (buf.hasRemaining()) {
            if (channel.read(buf) < 0) throw new java.io.EOFException();
        }
        buf.flip();
    }

    /** A new buffer with a copy of the bytes remaining in src; src's position is unchanged. */
    public static ByteBuffer copyRemaining(ByteBuffer src) {
        ByteBuffer copy = ByteBuffer.allocate(src.remaining());
        copy.put(src.duplicate());
        copy.flip();
        return copy;
    }

    /** Closes without throwing; returns true when closing failed. */
    public static boolean closeQuietly(AutoCloseable c) {
        if (c == null) return false;
        try {
            c.close();
            return false;
        } catch (Exception e) {
            Log.w(TAG, "close failed", e);
            return true;
        }
    }

    public static boolean closeQuietly(ParcelFileDescriptor[] fds) {
        boolean error = false;
        if (fds != null) {
            for (ParcelFileDescriptor fd : fds) error |= closeQuietly(fd);
        }
        return error;
    }

    public static void close(AutoCloseable c) {
        closeQuietly(c);
    }

    public static void closeStream(AutoCloseable c) {
        closeQuietly(c);
    }

    public static void closeCursor(AutoCloseable c) {
        closeQuietly(c);
    }

    public static void closeChannel(Channel c) {
        closeQuietly(c);
    }

    public static void closeDescriptor(ParcelFileDescriptor fd) {
        closeQuietly(fd);
    }

    public static void closeDescriptorQuietly(ParcelFileDescriptor fd) {
        closeQuietly(fd);
    }

    /** Closes the write end of a pipe telling the reader that writing failed with this error. */
    public static void closeWithError(ParcelFileDescriptor fd, Throwable error) {
        if (fd == null) return;
        try {
            fd.closeWithError(error == null ? "error" : String.valueOf(error.getMessage() != null ? error.getMessage() : error));
        } catch (IOException e) {
            Log.w(TAG, "closeWithError failed", e);
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) connection.disconnect();
    }
}
