/*
 * Downloads the item named by the uri and ext extras into a temporary folder with DownloadApkTask,
 * then closes. downloadFinished and tempDirPath survive recreation through the saved state. A
 * recreated activity therefore reuses its folder, and once the download has finished it does not
 * start it again.
 */
package com.fenlerel.libfilemng;

import android.content.Intent;
import android.os.Bundle;

import com.fenlerel.filemano.R;

import app.core2.SecureActivity;
import app.backup.DownloadApkTask;
import app.files.FileUtils;
import app.files.FileUtils2;

import java.io.File;

public class DownloadApkActivity extends SecureActivity
{
	public File tempDir = null;
	public String tempDirPath = null;
	public DownloadApkTask downloadTask = null;
	public boolean destroyed2 = false;
	public boolean downloadFinished = false;

	public void markDownloadFinished()
	{
		// Finishes right away unless onDestroy has already run.
		downloadFinished = true;
		if (!destroyed2)
			finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			downloadFinished = savedInstanceState.getBoolean("downloadFinished");
			tempDirPath = savedInstanceState.getString("tempDirPath");
		}

		String uri = (String) getIntent().getExtras().get("uri");
		String ext = (String) getIntent().getExtras().get("ext");

		if(!downloadFinished)
		{
			if (tempDirPath == null)
			{
				// Probes remotetmp_0 to remotetmp_19 under the app's external dir, taking the
				// first one that exists without a tempFile inside or can be created. For example,
				// if remotetmp_0 holds a tempFile and remotetmp_1 is missing but mkdirs succeeds,
				// remotetmp_1 is used. If all twenty fail, the last one tried is used anyway.
				File parentDir = FileUtils2.getAppExternalDir();
				File dir = null;
				int i = 0;
				for (; i < 20; i++)
				{
					boolean success;
					try
					{
						dir = new File(parentDir, "remotetmp_" + i);
						if (dir.exists())
						{
							File temp = new File(dir, "tempFile");
							if (!temp.exists())
								success = true;
							else
								success = false;
						}
						else
						{
							success = dir.mkdirs();
						}

					}
					catch (Throwable e)
					{
						success = false;
					}

					if (success)
						break;
				}

				tempDir = dir;
				tempDirPath = dir.getAbsolutePath();
			}
			else
			{
				tempDir = new File(tempDirPath);
			}

			downloadTask = (DownloadApkTask) new DownloadApkTask(this, R.string.download_button, R.string.downloading_online_document)
			.execute(uri, ext, tempDirPath);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (downloadTask != null)
			downloadTask.cancel(true);

		// The folder is deleted only when the activity is really finishing, not when it is
		// recreated, so a restarted download can reuse it.
		if (isFinishing())
		{
			if (tempDir != null)
				FileUtils.deleteRecursively(tempDir);
		}

		destroyed2 = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("downloadFinished", downloadFinished);
		outState.putString("tempDirPath", tempDirPath);
		super.onSaveInstanceState(outState);
	}
}
