/*
 * Runs fetchResult in a SimpleTask and hands the Result2 to a callback in onFinished. execute2
 * turns an ErrorListener into such a callback.
 */
package com.fenlerel.connect.client.call;

import com.fenlerel.worker.SimpleTask;

public abstract class ApiCall<T>
{
	public abstract Result2<T> fetchResult(boolean local);

	public final void execute2(final ErrorListener listener)
	{
		executeWithCallback(new ResultCallback2<T>()
		{
			@Override
			public final void onResult(Result2<T> result)
			{
				// Every result, whatever its outcome, reaches onError, with its retryable flag
				// passed as hasLocalData.
				listener.onError(result.getErrorCode(), result.retryable);
			}

			@Override
			public final boolean shouldRetry()
			{
				return false;
			}
		});
	}

	public void executeWithCallback(ResultCallback2<T> callback)
	{
		new LoadTask(callback).execute();
	}

	private final class LoadTask extends SimpleTask
	{
		private ResultCallback2<T> callback;
		private Result2<T> result;

		private LoadTask(ResultCallback2<T> callback)
		{
			this.callback = callback;
		}

		@Override
		protected final void runInBackground()
		{
			// The local flag is the callback's shouldRetry answer, and false without a callback.
			result = fetchResult(callback != null
					&& callback.shouldRetry());
		}

		@Override
		protected final void onFinished()
		{
			callback.onResult(result);
		}
	}
}
