package app.core2;

import app.helpers.AppHelpers;

/**
 * Deferred showToast(value, 0) call, posted by showShortToast off the main thread.
 */
public final class ShortResToastRunnable implements Runnable {
	public final int value;

	@Override
	public final void run() {
		AppHelpers.showToast(value, 0);
	}

	public ShortResToastRunnable(int value) {
		this.value = value;
	}
}
