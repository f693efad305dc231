package app.backup;

import android.app.Activity;

import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.DummyMessageThrowable;

import app.errors.ErrorUtils;

/**
 * A collaboration invite for another account than the signed-in one: the user is told, as
 * FileOpener2 tells a shared file of the wrong account, and nothing opens.
 */
public final class InviteMismatchRunnable implements Runnable {
	public final Activity activity;
	public final String login;

	public InviteMismatchRunnable(Activity activity, String login) {
		this.activity = activity;
		this.login = login;
	}

	@Override
	public void run() {
		if (activity.isFinishing())
			return;
		ErrorUtils.showThrowable(activity, new DummyMessageThrowable(
				activity.getString(R.string.box_net_err_access_denied) + activity.getString(R.string.access_denied_wrong_account)), null);
	}
}
