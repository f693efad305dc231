package app.core2;

import app.helpers.AppHelpers;

/**
 * Deferred showToastMessage(value, 0) call, posted by showShortToast off the main thread.
 */
public final class ShortTextToastRunnable implements Runnable {
	public final String value;

	@Override
	public final void run() {
		AppHelpers.showToastMessage(value, 0);
	}

	public ShortTextToastRunnable(String value) {
		this.value = value;
	}
}
