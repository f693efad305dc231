/*
 * Runs an upload inside a ProgressAsyncTask that shows a progress dialog with the online-docs
 * title. Its doInBackground calls the inherited upload with the destination given to the
 * constructor, and onPostExecute calls showResult once the task finishes. The stream callbacks
 * feed the dialog: onTotalBytes switches the message and sets the maximum, and onProgress moves
 * the bar to the transferred byte count.
 */
package com.fenlerel.dorleria;

import android.net.Uri;

import com.fenlerel.android.ui.ProgressAsyncTask;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.ResultCallback2;
import com.fenlerel.office.common.res.StringRes;
import app.cloud.listing.CloudUris;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

public final class DorleRiaUploadDialogTask extends UploadTask<ProgressAsyncTask<Uri,Void>>
	implements ProgressNotificationInputStream.Listener
{

	public DorleRiaUploadDialogTask(DorleRiaAccount account, ResultCallback2 listener, Uri parent, final String destination)
	{
		super(account, listener, parent);
		task = new ProgressAsyncTask<Uri, Void>(StringRes.online_docs_progress_title, StringRes.common_accountprogress_message)
		{

			@Override
			protected final Void doInBackground(Uri... params)
			{
				return upload(destination, params);
			}

			@Override
			protected final void onCancelled()
			{
				super.onCancelled();
			}

			@Override
			protected final void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				showResult();
			}
		};
	}

	/**
	 * pendingTotal is ignored here; the bar's maximum comes only from onTotalBytes.
	 */
	@Override
	protected final void onProgress(long transferred, long pendingTotal)
	{
		task.setProgress(transferred);
	}

	@Override
	protected final void onTotalBytes(long value)
	{
		task.setMessage(StringRes.uloading_file_message);
		task.setMax(value);
	}

	@Override
	protected final String getFileName()
	{
		return CloudUris.getDisplayTitle(sourceUri);
	}

}
