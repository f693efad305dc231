/*
 * Runs a batch of probe callables on the loader's executor and blocks until all of them finish.
 * Afterwards it clears the loader's loading flag and posts refreshContent to the main thread.
 */
package e.k.p0.p3.smb;

import app.core2.BaseApplication;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class SmbTaskRunner implements Runnable
{
	public final SmbNetworkLoader loader;
	public final List tasks;

	public SmbTaskRunner(SmbNetworkLoader loader, List tasks )
	{
		this.loader = loader;
		this.tasks = tasks;
	}

	@Override
	public void run()
	{
		try
		{
			loader.executor.invokeAll(tasks);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (RejectedExecutionException e)
		{
			// thrown when the executor has been shut down
		}

		// Reached after success, interruption or rejection alike, so loading never stays set once
		// the batch ends.
		loader.loading = false;

		BaseApplication.mainHandler.post(() -> loader.refreshContent());
	}
}
