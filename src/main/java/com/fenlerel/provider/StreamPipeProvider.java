/*
 * Opens content as the read end of a pipe. The provider's input stream is opened, a pipe is
 * created, and a background thread copies the stream into the write end while the caller gets the
 * read end. If a step fails before the read end is returned, the stream and write end are closed
 * and the error is rethrown. Once the thread runs, it owns the source and write end and closes
 * them itself.
 */
package com.fenlerel.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenlerel.util.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves content as the read end of a pipe that a background thread fills
 * from the provider's input stream.
 */
final public class StreamPipeProvider extends FileDescriptorOpener
{
    public StreamPipeProvider(AbstractFileProvider provider)
    {
        super(provider);
    }

    @Override
    final ParcelFileDescriptor openFd(Uri uri) throws IOException
    {
        ParcelFileDescriptor[] fds = null;
        InputStream inputStream = null;
        try
        {
            // The assert only checks the provider when assertions are enabled.
            AbstractFileProvider provider = owner.get();
            assert provider != null;
            inputStream = provider.openInputStream(uri);
            // Create the data pipe and start the transfer thread.
            fds = ParcelFileDescriptor.createPipe();
            // The thread starts itself in its constructor, so copying may begin before the read
            // end is returned; the reader blocks until data arrives or the write end closes.
            new PipeCopyThread(inputStream, fds[1]);
            return fds[0];
        }
        catch (Throwable e)
        {
            IoUtils.closeStream(inputStream);
            if (fds != null)
            {
                IoUtils.closeDescriptor(fds[1]);
            }
            throw e;
        }
    }

    public final static class PipeCopyThread extends Thread
    {
        private InputStream source;
        private ParcelFileDescriptor sink;

        public PipeCopyThread(InputStream source, ParcelFileDescriptor sink)
        {
            super("provider pump");
            this.source = source;
            this.sink = sink;
            this.start();
        }

        @Override
        public final void run()
        {
            FileOutputStream destinationStream = null;
            try
            {
                destinationStream = new FileOutputStream(sink.getFileDescriptor());
                IoUtils.copyStream(source, destinationStream);
                destinationStream.close();
                // Nulling each field after a successful close means the finally block is handed
                // null instead of closing it a second time.
                destinationStream = null;
                sink.close();
                sink = null;
            }
            catch (IOException e)
            {
                final String message = e.getMessage();
                // a broken pipe means the reader has gone away, which is not reported
                if (message == null || !message.contains("pipe"))
                {
                    e.printStackTrace();
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            finally
            {
                // The source is closed on every path; the output stream and sink reach this point
                // non-null only if an error stopped the copy first.
                IoUtils.closeStream(source);
                IoUtils.closeStream(destinationStream);
                IoUtils.closeDescriptor(sink);
            }
        }
    }
}
