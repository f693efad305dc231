/*
 * Uploads one local file to Amazon Drive in the background while a progress dialog shows the bytes
 * read. The file is wrapped in a ProgressNotificationInputStream whose reads report progress back
 * to this task. The upload goes through a fresh AmazonDriveClient for the account. The outcome is
 * held in resultUri or error and delivered to the callback in onPostExecute.
 */
package com.fenlerel.amazon;

import android.net.Uri;

import com.fenlerel.android.ui.ProgressDialogTask;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.ResultCallback;
import com.fenlerel.office.common.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.onlineDocs.OnlineDocsUtils;
import com.fenlerel.office.onlineDocs.accounts.AmazonDriveAccount;
import com.fenlerel.office.util.MimeTypes;
import com.fenlerel.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;

final public class UploadTask extends ProgressDialogTask implements ProgressNotificationInputStream.ProgressListener {
	// input
	private final ResultCallback callback;
	/**
	 * Supplies the upload's file name, the file id to overwrite, and, through its parent, the
	 * destination folder.
	 */
	private final Uri sourceUri;
	private final AmazonDriveAccount account;

	// output
	private Uri resultUri;
	private Throwable error;

	public UploadTask(ResultCallback callback, Uri sourceUri, AmazonDriveAccount account) {
		// call super with app wide msg & progress info
		super(R.string.online_docs_progress_title, R.string.common_accountprogress_message);

		this.callback = callback;
		this.sourceUri = sourceUri;
		this.account = account;
	}

	@Override
	public boolean isCancelRequested() {
		return isCancelled();
	}

	@Override
	protected Object doInBackground(Object[] param) {
		// Only the first File in param is uploaded.
		return uploadFile((File[]) param);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object os) {
		super.onPostExecute((Void)os);

		if (callback != null) {
			if (error != null) {
				callback.onError(error);
			} else {
				callback.onUriResult(resultUri);
			}
		}
	}

	private Void uploadFile(File... param) {
		File toUpload = param[0];

		setMessage(R.string.uloading_file_message);
		// The file length is the full mark for the byte counts that onProgress receives.
		setMaxProgress(toUpload.length());

		AmazonDriveClient client = new AmazonDriveClient(this.account);

		try {
			String fileName = OnlineDocsUtils.getFileName(sourceUri);
			// This id is passed to uploadFile as the file to overwrite. When it is null, the file
			// is created in the parent folder, or in the root if that folder has no id.
			String parentFileId = OnlineDocsUtils.getFileId(sourceUri);

			String extensionNoDot = FileUtils.getExtensionNoDot(fileName);
			String mimeType = MimeTypes.getMimeType(extensionNoDot);

			Uri uriObr = UriOps.getParentUri(sourceUri);

			ProgressNotificationInputStream is = new ProgressNotificationInputStream(new FileInputStream(toUpload), this);
			toUpload.length();
			AmazonDriveAccountEntry uploadedAccEntr = client.uploadFile(is, uriObr, fileName, mimeType, parentFileId);

			// On success the result URI is the parent URI plus the new entry's name*id segment.
			resultUri = uploadedAccEntr.getRealUri();
		} catch (CanceledException ignored) {
			// A CanceledException cancels the task instead of reporting an error. Every other
			// Throwable is kept for the callback.
			cancel(true);
		} catch (Throwable e) {
			error = e;
		}

		return null;
	}

	@Override
	public void onProgress(long progress) {
		setProgress(progress);
	}
}
