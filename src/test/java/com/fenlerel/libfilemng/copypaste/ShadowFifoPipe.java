package com.fenlerel.libfilemng.copypaste;

import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A pipe that blocks as Android's does: Robolectric's pipe is a plain temporary file, so a reader that
 * is ahead of the writer sees the end at once. This one is a named pipe (mkfifo, Linux/macOS hosts):
 * a read waits for data and ends only when the write end is closed.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowFifoPipe extends ShadowParcelFileDescriptor {

    @Implementation
    protected static ParcelFileDescriptor[] createReliablePipe() throws IOException {
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("ShadowFifoPipe").toFile();
        File fifo = new File(dir, UUID.randomUUID().toString());
        Process mkfifo = new ProcessBuilder("mkfifo", fifo.getPath()).start();
        try {
            if (!mkfifo.waitFor(10, TimeUnit.SECONDS) || mkfifo.exitValue() != 0)
                throw new IOException("mkfifo failed for " + fifo);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // Opening one end of a named pipe waits for the other; a read-write holder lets both ends open
        // at once, and goes so that the reader sees the end when the writer closes.
        try (RandomAccessFile holder = new RandomAccessFile(fifo, "rw")) {
            ParcelFileDescriptor read = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
            ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_WRITE_ONLY);
            fifo.deleteOnExit();
            return new ParcelFileDescriptor[]{read, write};
        }
    }
}
