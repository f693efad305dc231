package app.core2;

/**
 * Runnable for posting; host must be non-null by the time it runs.
 */
public final class SpyDrawResetRunnable implements Runnable {
	public final SecureActivity host;


	@Override
	public final void run() {
		// Clear the pending flag, then run the owner again.
		host.spyDrawPosted = false;
		host.run();
	}

	public SpyDrawResetRunnable(SecureActivity host) {
		this.host = host;
	}
}
