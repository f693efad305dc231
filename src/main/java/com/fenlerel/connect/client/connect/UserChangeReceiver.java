/*
 * Carries a user state hash between parts of the app as a broadcast. sendUserBroadcast sends it
 * under the package-scoped USER_CHANGED action, and a registered receiver hands the hash to its
 * StateListener.
 */
package com.fenlerel.connect.client.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core2.BaseApplication;
import com.fenlerel.office.logging.DebugLog;

public final class UserChangeReceiver extends BroadcastReceiver {
	/**
	 * Prefixed with the package name so the action and extra key are tied to this app.
	 */
	public static final String USER_CHANGED_ACTION = BaseApplication.get().getPackageName() + ".USER_CHANGED";
	private static final String STATE_HASH_EXTRA = BaseApplication.get().getPackageName() + ".STATE_HASH";
	private StateListener listener;

	public UserChangeReceiver(StateListener listener) {
		this.listener = listener;
	}

	public interface StateListener {
		void onStateHashChanged(String newStateHash);
	}

	public static void sendUserBroadcast(String newStateHash) {
		DebugLog.log(3, "MSConnect", "sendBroadcast user newStateHash:" + newStateHash);

		Intent intent = new Intent(USER_CHANGED_ACTION);
		intent.putExtra(STATE_HASH_EXTRA, newStateHash);
		BaseApplication.get().sendBroadcast(intent);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (listener != null) {
			// The extra may be absent, in which case the listener receives null.
			String newStateHash = intent.getStringExtra(STATE_HASH_EXTRA);
			DebugLog.log(3, "MSConnect", "onReceive user newStateHash:" + newStateHash);

			listener.onStateHashChanged(newStateHash);
		}
	}
}
