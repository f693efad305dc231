/*
 * Opens an install link for another app and always finishes in onCreate. The intent's app_name
 * extra and data Uri go to DialogUtils.openInstallLink. If no activity can handle that, it tries
 * the playUri extra, then the fallbackUri extra, and prints the stack trace if both fail.
 */
package com.fenlerel.office;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public class InstallOtherProductActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			DialogUtils.openInstallLink(this, getIntent().getStringExtra("app_name"),
					getIntent().getData().toString(), "InstallOtherProductActivity");
		}
		catch(ActivityNotFoundException e1)
		{
			String playUri = getIntent().getStringExtra("playUri");
			String fallbackUri = getIntent().getStringExtra("fallbackUri");
			try {
				startActivity(new Intent("android.intent.action.VIEW",Uri.parse(playUri)));
			} catch (Exception e) {
				try {
					CommonUtils.startActivitySafely(this,new Intent("android.intent.action.VIEW",Uri.parse(fallbackUri)));
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
		}
		// Runs on every path, so the activity closes whether or not a link opened.
		finish();
	}
}
