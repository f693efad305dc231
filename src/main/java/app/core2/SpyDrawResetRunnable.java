package app.core2;

/**
 * Runnable for posting; host and host.outer must be non-null by the time it runs.
 */
public final class SpyDrawResetRunnable implements Runnable {
	public final SpyDrawHost host;


	@Override
	public final void run() {
		// Clear the pending flag, then run the owner again.
		host.outer.spyDrawPosted = false;
		host.outer.run();
	}

	public SpyDrawResetRunnable(SpyDrawHost host) {
		this.host = host;
	}
}
