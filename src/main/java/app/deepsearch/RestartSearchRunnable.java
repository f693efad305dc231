/*
 * Action posted by DeepSearchLoader.scheduleUpdate; running it cancels the current search, clears
 * results and starts a new search with the current query.
 */
package app.deepsearch;

public final class RestartSearchRunnable implements Runnable {


	public final DeepSearchLoader loader;

	public RestartSearchRunnable(DeepSearchLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		loader.reset(true);
	}
}
