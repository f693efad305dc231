/*
 * Okio sink wrapper that forwards writes to its delegate and keeps a running total of the bytes
 * written.
 */
package app.convert.job;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public final class CountingSink extends ForwardingSink {
    public final ProgressListener listener;
    public AtomicLong bytesWritten;

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }

    public void write(Buffer source, long byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(source, "source");
        // The delegate's write comes first, so a write that throws is neither counted nor
        // reported.
        super.write(source, byteCount);
        this.bytesWritten.getAndAdd(byteCount);
        // The listener gets the running total, not byteCount. Writes of 100 and then 50 bytes
        // report 100 and then 150.
        this.listener.onProgress(this.bytesWritten.get());
    }

    public CountingSink(Sink delegate, ProgressListener lsnr) {
        super(delegate);
        this.listener = lsnr;
        this.bytesWritten = new AtomicLong(0);
    }
}
