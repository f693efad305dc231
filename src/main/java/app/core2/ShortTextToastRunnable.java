package app.core2;

import android.widget.Toast;

import app.helpers.AppHelpers;

/**
 * Deferred showToastMessage(value, Toast.LENGTH_SHORT) call, posted by showShortToast off the main thread.
 */
public final class ShortTextToastRunnable implements Runnable {
	public final String value;

	@Override
	public final void run() {
		AppHelpers.showToastMessage(value, Toast.LENGTH_SHORT);
	}

	public ShortTextToastRunnable(String value) {
		this.value = value;
	}
}
