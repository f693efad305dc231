/*
 * Copies the content at the intent's URI into a file in a temp folder. The source is picked by
 * scheme: asset URIs open app assets, entry URIs open a FileEntry, and anything else goes through
 * the ContentResolver. Progress is reported in thousandths when the size is known. Failures are
 * turned into quota, auth, network or file-not-found exceptions, unless the task was cancelled, in
 * which case download returns without throwing. Fields such as destFile, destPath, fileName and
 * sourceText hold the outcome for later reads.
 */
package download;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.office.exceptions.AccountAuthCanceledFnfException;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.provider.EntryUriProvider;

import com.fenlerel.util.IoUtils;
import app.tempfolder.TempFolderFactory;
import app.tempfolder.TempFolder;
import app.files.FileUtils2;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.about.util.MimeUtils;
import app.download.task.DownloadThread;
import app.download.task.DownloadListener;
import app.errors.ErrorUtils;
import net.ixrino.NetworkUtils;
import app.cloud.listing.CloudUris;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends DownloadThread<DownloadListener>
{
	public Intent intent;
	/**
	 * -1 means the size is unknown, and then no progress is reported.
	 */
	public long totalSize = -1;
	/**
	 * When null at download time, a name is built from fileName and the current time.
	 */
	public String cacheName;
	public String fileName;
	public String destPath;
	public String mimeType;
	public File destFile;
	public String sourceText;
	public InputStream is;
	public TempFolder storage;
	/**
	 * When true, the entry's display name is cleared before its stream is opened.
	 */
	public boolean encrypted;

	public FileDownloadTask(Intent intent, String cacheName, DownloadListener listener)
	{
		super(listener);
		this.intent = intent;
		UriOps.getIntentMimeType(intent);
		storage = TempFolderFactory.create(cacheName);
	}

	@Override
	public void download() throws Exception
	{
		OutputStream os = null;
		is = null;
		try
		{
			totalSize = -1;
			Uri uri = intent.getData();

			String revision = intent.getStringExtra("com.fenlerel.office.OfficeIntent.REVISION");
			// Without a revision, the URI may be swapped for its remote-account form; with one,
			// the original URI is kept.
			if (revision == null)
			{
				Uri uriWithAccount = UriOps.getRemoteFilesAccountUri(uri, false);
				if (uriWithAccount != null)
					uri = uriWithAccount;
			}

			if ("assets".equals(intent.getData().getScheme()))
			{
				String uriString = intent.getData().toString();
				fileName = uriString.substring(uriString.lastIndexOf('/') + 1);
				String assetName = uriString.substring(9/*"assets://".length()*/);
				is = BaseApplication.get().getAssets().open(assetName);
			} else if (UriOps.isEntryUri(uri))
			{
				fileName = UriOps.getIntentFileName(intent);
				FileEntry entry = UriOps.getEntry(uri, null);
				if (encrypted)
					entry.setDisplayName(null);
				StringBuilder sourceHolder = new StringBuilder();
				is = entry.openStream(revision, sourceHolder);
				sourceText = sourceHolder.toString();
				Debug.check(!TextUtils.isEmpty(sourceText));
				totalSize = entry.getQuotaUsed();
			} else
			{
				ContentResolver cr = BaseApplication.get().getContentResolver();
				fileName = UriOps.getIntentFileName(intent);
				// A content URI with a revision is rebuilt as an entry URI carrying credentials
				// and that revision.
				if ((revision != null) && ("content".equals(uri.getScheme())))
				{
					uri = EntryUriProvider.buildEntryUri(CloudUris.attachCredentials(UriOps.resolveContentUri(intent.getData(), true), revision));
				}
				is = cr.openInputStream(uri);
				String mime = mimeType = UriOps.getIntentMimeType(intent);
				if (fileName == null)
				{
					String ext = MimeUtils.getExtension(mime);
					// For example, a MIME type whose extension is "pdf" gives "Unknown.pdf"; an
					// empty extension leaves fileName null.
					if (ext.length() > 0)
						fileName = "Unknown.$EXT".replace("$EXT", ext);
				}
			}

			// This exception is caught below like any other. Unless the task was cancelled, it
			// ends as a network or file-not-found failure.
			if (is == null)
				throw new NullPointerException();

			if (cacheName == null)
			{
				String name = FileUtils2.getFileNameWithoutExtension(fileName);
				String ext = FileUtils2.getExtensionWithDot(fileName);
				// For example, "report.docx" becomes "report_<millis>.docx".
				cacheName = name + "_" + System.currentTimeMillis() + ext;
			}
			destFile = storage.resolve(cacheName);
			destPath = destFile.getPath();
			os = new FileOutputStream(destFile);

			final byte[] buf = new byte[8 * 1024];
			int size;
			int read = 0;

			// Runs only when the entry branch gave no size, and it queries the possibly swapped
			// uri.
			if (totalSize == -1) {
				// failures while reading the size are ignored
				try {
					Cursor cursor = BaseApplication.get().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
					try {
						if (cursor.moveToFirst()) {
							totalSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
						}
					} finally {
						cursor.close();
					}
				} catch (Throwable ignored) {
				}
			}

			while ((size = is.read(buf)) != -1)
			{
				// Cancellation is checked once per 8 KiB chunk, so the output file can be left
				// partial.
				if (cancelled)
					throw new CanceledException();
				os.write(buf, 0, size);
				read += size;
				if (listener != null && totalSize != -1)
					listener.onProgress((int) (1000f * read / totalSize));
			}
			os.close();

		} catch (SecurityException e)
		{
			// When cancelled, a SecurityException is swallowed and download returns normally.
			if (!cancelled)
				throw new IOException(e.getLocalizedMessage());
		} catch (Exception x)
		{
			Debug.checkSilently(x instanceof NullPointerException);
			Throwable cause = x.getCause();
			if (cause != null)
				ErrorUtils.checkIfQuotaExceeded(cause);
			String message = x.getMessage();
			// This check comes before the cancelled test, so a quota error is thrown even after
			// cancellation.
			if (message != null && message.contains(ApiErrorCode.downloadQuotaExceeded.toString()))
				throw new DownloadQuotaExceededException(x);

			if (!cancelled)
			{
				if (x instanceof AccountAuthCanceledFnfException)
					throw new AccountAuthCanceledFnfException();

				x.printStackTrace();

				String scheme;
				try
				{
					String uri = intent.getData().getScheme();
					// A content URI is resolved to find its underlying scheme. An "account" scheme
					// with no network fails at once.
					if ("content".equals(uri))
					{
						Uri resolved = UriOps.resolveContentUri(intent.getData(), true);
						if (resolved != null)
							uri = resolved.getScheme();
					}
					scheme = uri;
				} catch (Exception e)
				{
					e.printStackTrace();
					throw new FileNotFoundException(intent.getData().toString());
				}
				if ("account".equals(scheme) && !NetworkUtils.isStrictNetworkAvailable())
					throw new NetworkNotAvailableException(intent.getData().toString());

				try
				{
					// After a 500 ms pause the network is checked again. Only if it is available
					// is the error reported as file not found.
					Thread.sleep(500); // wait briefly before checking the network again
				} catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				if (!NetworkUtils.isStrictNetworkAvailable())
					throw new NetworkNotAvailableException(intent.getData().toString());

				throw new FileNotFoundException(intent.getData().toString());
			}
		} finally
		{
			// Both streams are closed on every path, including after the os.close above on
			// success.
			IoUtils.closeQuietly(os);
			IoUtils.closeQuietly(is);
		}
	}
}
