/*
 * Serves a URI as the read end of a pipe. It opens the provider's input stream, creates a pipe and
 * starts a PipePump thread that copies the stream into the write end while the caller reads from
 * pipe[0]. If anything fails before the return, the stream and the write end are closed and the
 * error is rethrown.
 */
package e.k.remotefiles;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenlerel.util.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PipeFileAccessor extends ProviderAccessor {
    public PipeFileAccessor(AbstractFileProvider provider) {
        super(provider);
    }

    @Override
    public ParcelFileDescriptor openPipe(final Uri uri) throws Throwable {
        InputStream is = null;
        ParcelFileDescriptor[] pipe = null;
        try {
            is = providerRef.get().openInputStream(uri);

            pipe = ParcelFileDescriptor.createPipe();
            // The constructor starts the thread itself, so no further call is needed. From this
            // point the pump owns is and pipe[1].
            new PipePump(is, pipe[1]);

            return pipe[0];
        } catch (Throwable th) {
            IoUtils.closeQuietly(is);
            if (pipe != null) {
                IoUtils.closeDescriptorQuietly(pipe[1]);
            }
            throw th;
        }
    }

    public static class PipePump extends Thread {
        public InputStream input;
        public ParcelFileDescriptor output;

        /**
         * The thread starts inside the constructor, so the fields are set before start() runs.
         */
        public PipePump(final InputStream input, ParcelFileDescriptor output) {
            super("provider pump");
            this.input = input;
            this.output = output;
            start();
        }

        public void run() {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(output.getFileDescriptor());
                IoUtils.copy(input, fos);
                // After a successful copy, output is closed and then set to null, which makes the
                // closeDescriptorQuietly call in finally do nothing.
                fos.close();
                if (output != null)
                    output.close();
                output = null;
            } catch (IOException e) {
                String msg = e.getMessage();
                // An IOException whose message contains "pipe" is not printed. In every
                // IOException case the write end and the error are passed to
                // IoUtils.closeWithError.
                if (msg == null || !msg.contains("pipe"))
                    e.printStackTrace();
                IoUtils.closeWithError(output, e);
            } catch (Throwable th) {
                IoUtils.closeWithError(output, th);
                th.printStackTrace();
            } finally {
                // This runs on every outcome, so the input stream is always closed when the pump
                // ends.
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(fos);
                IoUtils.closeDescriptorQuietly(output);
            }
        }
    }
}
