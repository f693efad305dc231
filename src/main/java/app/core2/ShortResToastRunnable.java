package app.core2;

import android.widget.Toast;

import app.helpers.AppHelpers;

/**
 * Deferred showToast(value, Toast.LENGTH_SHORT) call, posted by showShortToast off the main thread.
 */
public final class ShortResToastRunnable implements Runnable {
	public final int value;

	@Override
	public final void run() {
		AppHelpers.showToast(value, Toast.LENGTH_SHORT);
	}

	public ShortResToastRunnable(int value) {
		this.value = value;
	}
}
