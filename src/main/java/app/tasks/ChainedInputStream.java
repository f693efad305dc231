/*
 * Reads several input streams back to back as one stream. index points at the current source and
 * moves on once that source reports end of stream.
 */
package app.tasks;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import com.fenlerel.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class ChainedInputStream extends InputStream {

    final public InputStream[] streams;
    public int index;

    public byte[] singleByte;

    public ChainedInputStream(InputStream... streams) {
        this.streams = streams;
    }

    /**
     * Every stream is closed even when an earlier one fails. One IOException is thrown afterwards
     * if closeQuietly returned true for any of them.
     */
    @Override
    public void close() throws IOException {
        boolean error = false;
        for (InputStream stream : streams)
            error |= IoUtils.closeQuietly(stream);
        if (error)
            throw new IOException();
    }

    /**
     * Goes through the array read with one reused byte. Masking with 0xFF maps the byte into
     * 0..255, so a 0xFF byte reads as 255 and not as the -1 end marker.
     */
    @Override
    public int read() throws IOException {
        if (singleByte == null)
            singleByte = new byte[1];
        if (read(singleByte) < 0)
            return -1;
        return singleByte[0] & 0xFF;
    }

    @Override
    public long skip(long n) throws IOException {
        Debug.assertFailed(); // not supported
        return super.skip(n);
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Fills as much of the request as possible across source boundaries. For example, with 3 bytes
     * left in the current stream and a request for 10, it reads those 3, sees -1, advances index
     * and asks the next stream for up to 7. It returns -1 only when no byte was read.
     */
    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (byteCount == 0)
            return 0;
        if (index >= streams.length)
            return -1;

        int count = 0;
        while (byteCount > 0 && index < streams.length) {
            int n = streams[index].read(buffer, byteOffset + count, byteCount);
            if (n < 0) {
                index++;
                continue;
            }
            count += n;
            byteCount -= n;
        }

        return count > 0 ? count : -1;
    }

}
