/*
 * Exposes a Box task as an input stream: the task writes into the connected PipedOutputStream and
 * readers pull from this pipe's 8192-byte buffer. On completion, onCompleted closes the writer so
 * readers reach end of stream, then stores the response and any close error and opens _ready.
 * awaitResult and close block on _ready, so they cannot run on the thread that delivers
 * completion.
 */
package app.box.content;

import android.os.ConditionVariable;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.requests.BoxResponse;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class TaskInputStream<TResult extends BoxObject>
		extends PipedInputStream implements BoxFutureTask.OnCompletedListener<TResult> {

	@NonNull
	public final BoxFutureTask<TResult> _task;
	@NonNull
	public final ConditionVariable _ready = new ConditionVariable();
	@NonNull
	public final PipedOutputStream _writer;
	@GuardedBy("_lock")
	@Nullable
	public BoxResponse<TResult> _response = null;
	@GuardedBy("_lock")
	@Nullable
	public IOException _error = null;

	///////////////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////////////

	@AnyThread
	public TaskInputStream(@NonNull final BoxFutureTask<TResult> task,
	                @NonNull final PipedOutputStream writer) throws IOException {
		super(writer, 8192);
		_task = task;
		_writer = writer;
	}

	///////////////////////////////////////////////////////////////////////////

	@Nullable
	@WorkerThread
	public final TResult awaitResult() throws IOException {
		// Await and return result

		final BoxResponse<TResult> res;
		final IOException e;
		synchronized (_ready) {
			// Waits until complete opens _ready; it stays open, so later calls return at once and,
			// with the fields cleared below, yield null.
			_ready.block();
			res = _response;
			e = _error;
			_response = null;
			_error = null;
		}

		if (e != null)
			throw e;

		if (res == null)
			return null;

		// A failed task surfaces as an IOException, wrapped if needed.
		final Exception ex = res.getException();
		if (ex instanceof IOException)
			throw (IOException) ex;

		if (ex != null)
			throw new IOException(ex);

		return res.getResult();
	}

	@Override
	@WorkerThread
	public void close() throws IOException {
		try {
			// Stops an unfinished task without interrupting it, then waits so its error is thrown
			// from close; the pipe is closed in finally even if that throws.
			if (!_task.isDone())
				_task.cancel(false);

			awaitResult();
		} finally {
			super.close();
		}
	}

	@MainThread
	public final void complete(@Nullable final BoxResponse<TResult> response,
	                      @Nullable final IOException exception) {
		synchronized (_ready) {
			_response = response;
			_error = exception;
			_ready.open();
		}
	}

	@Override // OnCompletedListener
	@MainThread
	public void onCompleted(final BoxResponse<TResult> response) {
		try {
			// Closing the writer first lets readers see end of stream; a failure closing it is
			// stored alongside the response.
			_writer.close();
			complete(response, null);
		} catch (final IOException e) {
			complete(response, e);
		}
	}
}
