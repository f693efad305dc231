package app.core2;

public final class EmptyRunnable implements Runnable {
	/**
	 * Stateless no-op, so the one shared instance serves every caller.
	 */
	public static final EmptyRunnable INSTANCE = new EmptyRunnable();

	@Override
	public final void run() {
		// Only reads the field; the value is not used.
		int flags = BaseApp.NO_FLAGS;
	}

}
