/*
 * FileOutputStream that counts the bytes written and refuses any write that would push the total
 * past a fixed limit. The single-byte and whole-array forms go through the ranged write, so each
 * byte is counted once.
 */
package app.onedrive;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LimitedFileOutputStream extends FileOutputStream
{
    public long written = 0;
    public long limit;

    public LimitedFileOutputStream(
        @NonNull File file, long limit )
            throws FileNotFoundException
    {
        super( file );
        // super has already opened the file by the time a limit below 1 is rejected.
        if(limit < 1){
            Debug.assertFailed();
            throw new IllegalArgumentException();
        }
        this.limit = limit;
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int count)
        throws IOException
    {
        if(count >= 1) {
            // The check runs before writing, so a call over the limit writes nothing. With limit
            // 10 and 8 bytes written, a 3-byte write throws and written stays 8.
            long newWritten = written + count;
            if (newWritten > limit)
                throw new IOException("Limit Exceeded");
            written = newWritten;
        }
        super.write(buffer, offset, count);
    }

    @Override
    public void write(@NonNull byte[] buffer)
        throws IOException
    {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(int oneByte)
        throws IOException
    {
        write(new byte[]{(byte) oneByte}, 0, 1);
    }
}
