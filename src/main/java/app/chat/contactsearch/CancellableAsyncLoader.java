package app.chat.contactsearch;

import android.content.Context;
import android.os.OperationCanceledException;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Turns thread interruption into loader cancellation.
 */
public abstract class CancellableAsyncLoader<D> extends AsyncTaskLoader<D> {

    public volatile Thread loaderThread;

    public CancellableAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public final D loadInBackground() {
        try {
            // Recorded so cancelLoadInBackground can interrupt the thread running the load.
            loaderThread = Thread.currentThread();
            return loadContacts();
        } catch (InterruptedException e) {
            // If we're interrupted, we should honor the canceled
            // semantics and stop the load.
            OperationCanceledException e2 = new OperationCanceledException(e.toString());
            e2.initCause(e);
            throw e2;
        } finally {
            // Cleared in finally, so a cancel arriving after the load has no thread to interrupt.
            loaderThread = null;

            // Ensure that the interrupted status has been cleared.
            Thread.interrupted();
        }
    }

    /**
     * Performs the load on the worker thread. May throw {@link InterruptedException}
     * when the load is interrupted by {@link #cancelLoadInBackground}.
     *
     * @return The result of the load operation.
     */
    public abstract D loadContacts() throws InterruptedException;

    @Override
    public void cancelLoadInBackground() {
        // Read once into a local, because the loader thread nulls the field concurrently.
        Thread thread = loaderThread;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
