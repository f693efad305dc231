package app.core2;

import android.widget.Toast;

import app.helpers.AppHelpers;

/**
 * Deferred showToastMessage(value, Toast.LENGTH_LONG) call, posted by showLongToast off the main thread.
 */
public final class LongTextToastRunnable implements Runnable {
	public final String value;

	@Override
	public final void run() {
		AppHelpers.showToastMessage(value, Toast.LENGTH_LONG);
	}

	public LongTextToastRunnable(String value) {
		this.value = value;
	}
}
