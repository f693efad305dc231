package app.core2;

import app.helpers.AppHelpers;

/**
 * Deferred showToast(value, 0) call, posted by showShortToast off the main thread.
 */
public final class IntCallZero implements Runnable {
	public final int value;

	@Override
	public final void run() {
		AppHelpers.showToast(value, 0);
	}

	public IntCallZero(int value) {
		this.value = value;
	}
}
