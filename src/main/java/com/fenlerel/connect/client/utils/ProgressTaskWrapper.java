package com.fenlerel.connect.client.utils;

import android.content.Context;

import com.fenlerel.connect.client.call.ApiCall;
import com.fenlerel.connect.client.call.Result2;
import com.fenlerel.connect.client.call.ResultCallback2;

/**
 * Wraps an API call so that a progress dialog is shown while it runs and
 * hidden once a result arrives.
 *
 */
public final class ProgressTaskWrapper extends ProgressDialogHelper {

	/**
	 * Wraps an async task and returns it with a task callback that shows progress
	 * in a dialog.
	 */
	public static <T> ApiCall<T> wrapWithProgress(final Context context, final ApiCall<T> apiCall) {
        // Only executeWithCallback shows a dialog; fetchResult passes straight through without
        // one.
        return new ApiCall<T>() {

            private ProgressDialogHelper progressHelper;

            @Override
            public Result2<T> fetchResult(boolean cancel) {
                return apiCall.fetchResult(cancel);
            }

            @Override
            public void executeWithCallback(final ResultCallback2<T> callback) {
                // A new dialog is created for each execution; the field keeps the latest and
                // each onResult hides the dialog of its own execution.
                final ProgressDialogHelper helper = ProgressDialogHelper.create(context);
                progressHelper = helper;
                helper.show();
                apiCall.executeWithCallback(new ResultCallback2<T>() {
                    @Override
                    public boolean shouldRetry() {
                        return true;
                    }

                    @Override
                    public void onResult(Result2<T> result) {
                        helper.hide();
                        // The dialog closes on every result, but only successes and non-retryable
                        // failures are passed on to the caller.
                        if (result.isSuccess() || !result.retryable)
                            callback.onResult(result);
                    }
                });
            }
        };
	}

	protected ProgressTaskWrapper() {
		super(null);
	}
}
