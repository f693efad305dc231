package app.core2;

import android.widget.Toast;

import app.helpers.AppHelpers;

/**
 * Deferred showToast(value, Toast.LENGTH_LONG) call, posted by showLongToast from background threads.
 */
public final class LongResToastRunnable implements Runnable {
	public final int value;

	@Override
	public final void run() {
		AppHelpers.showToast(value, Toast.LENGTH_LONG);
	}

	public LongResToastRunnable(int value) {
		this.value = value;
	}
}
