package app.core2;

import app.helpers.AppHelpers;

/**
 * Deferred showToastMessage(value, 1) call, posted by showLongToast off the main thread.
 */
public final class LongTextToastRunnable implements Runnable {
	public final String value;

	@Override
	public final void run() {
		AppHelpers.showToastMessage(value, 1);
	}

	public LongTextToastRunnable(String value) {
		this.value = value;
	}
}
