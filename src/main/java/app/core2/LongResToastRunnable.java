package app.core2;

import app.helpers.AppHelpers;

/**
 * Deferred showToast(value, 1) call, posted by showLongToast from background threads.
 */
public final class LongResToastRunnable implements Runnable {
	public final int value;

	@Override
	public final void run() {
		AppHelpers.showToast(value, 1);
	}

	public LongResToastRunnable(int value) {
		this.value = value;
	}
}
