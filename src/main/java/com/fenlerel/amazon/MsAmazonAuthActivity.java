/*
 * Keeps, in the msAmazonLoginPrefs store, the task id to return to after sign-in, and forwards
 * amzn-scheme intents to the SDK's AuthorizationActivity. The client calls saveResumeId before
 * authorization starts, and clearResume when it ends to bring that task to the front and erase the
 * id. The activity finishes after every intent it receives, and finishing clears the id as well.
 */
package com.fenlerel.amazon;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.AuthorizationActivity;
import app.core2.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.prefs.PreferenceStore;

public class MsAmazonAuthActivity extends Activity {
	public static void saveResumeId(int resumeId) {
		PreferenceStore prefs = PreferenceStore.get("msAmazonLoginPrefs");
		prefs.putInt("resumeId", resumeId);
	}

	public static void clearResume() {
		clearResumeId();
	}

	private static void clearResumeId() {
		PreferenceStore prefs = PreferenceStore.get("msAmazonLoginPrefs");
		int resumeId =  prefs.getInt("resumeId", 0);
		if (resumeId > 0) {
			VersionCompatibilityUtils.get().moveTaskToFront(resumeId);
		}

		prefs = PreferenceStore.get("msAmazonLoginPrefs");
		ContentValues values = new ContentValues();
		values.putNull("resumeId");
		// The key is erased by inserting a null value through the content resolver at the store's
		// URI.
		BaseApplication.get().getContentResolver().insert(PreferenceStore.buildUri(prefs.name, "key", "type"), values);
	}

	@Override
	public void finish() {
		super.finish();
		clearResumeId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// Any failure here, such as an intent with no data, is swallowed, and the finally
			// block still schedules finish.
			if (intent.getData().getScheme().equals("amzn")) {
				final Intent intent2 = new Intent(BaseApplication.get(), AuthorizationActivity.class);
				intent2.setData(intent.getData());
				startActivity(intent2);
			}
		} catch (Throwable ignored) {
		} finally {
			// finish is posted rather than called, so it runs after the current lifecycle callback
			// returns.
			BaseApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}
}
