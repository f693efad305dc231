/*
 * Runs an upload without a dialog and forwards its progress to a ProgressListener. The inner
 * ProgressTask, created in the constructor, calls the inherited upload with the stored destination
 * in the background and calls showResult when it finishes. Stream callbacks go through
 * publishProgress, so the listener's onProgress runs from onProgressUpdate on the main thread with
 * the transferred and total counts.
 */
package com.fenlerel.dorleria;

import android.net.Uri;
import android.os.AsyncTask;

import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.ProgressListener;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

public final class DorleRiaUploadTask extends UploadTask<DorleRiaUploadTask.ProgressTask>
	implements ProgressNotificationInputStream.Listener
{
	private String title;
	private String destination;

	public DorleRiaUploadTask(DorleRiaAccount account, final ProgressListener listener, Uri parent,
							 String title, String destination
						)
	{
		super(account, listener, parent);
		this.title = title;
		this.destination = destination;
		task = new ProgressTask() {
			@Override
			protected void onProgressUpdate(Long... values) {
				super.onProgressUpdate(values);
				listener.onProgress(values[0], values[1]);
			}
		};
	}

	@Override
	protected final void onProgress(long transferred, long pendingtotal)
	{
		task.reportProgress(transferred, pendingtotal);
	}

	/**
	 * The total is announced as progress 0 of value, so the listener learns the size before any
	 * bytes move.
	 */
	@Override
	protected final void onTotalBytes(long value)
	{
		task.reportProgress(0L, value);
	}

	@Override
	protected final String getFileName()
	{
		return title;
	}

	/**
	 * A non-static inner class, so it reads the outer task's destination and calls its upload and
	 * showResult; values[0] is the transferred count and values[1] the total.
	 */
	class ProgressTask extends AsyncTask<Uri, Long, Void>
	{

		final void reportProgress(long transferred, long pendingTotal)
		{
			publishProgress(transferred, pendingTotal);
		}

		@Override
		protected Void doInBackground(Uri... params)
		{
			return upload(destination, params);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			showResult();
		}
	}
}
