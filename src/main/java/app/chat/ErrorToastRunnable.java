/*
 * Runnable that reports a chat task's ApiException to the user after hiding the owning fragment's
 * progress view.
 */
package app.chat;

import android.widget.Toast;

import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.share.picker.ViewUtils;
import app.storage.locations.ui.DeviceUtils;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

public final class ErrorToastRunnable implements Runnable {
    public final ChatFragment.ChatTask loadTask;
    public final ApiException exception;

    public ErrorToastRunnable(ChatFragment.ChatTask loadTask, ApiException exception) {
        this.loadTask = loadTask;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // The progress view is hidden even when the task was cancelled; in that case only the
        // error message is suppressed.
        ViewUtils.hide(loadTask.this$0.progressView);
        if (!loadTask.isCancelled()) {
            // Client errors get a dedicated prompt through DeviceUtils using the fragment's
            // context; every other code shows a long toast with the ErrorUtils message, using the
            // application context.
            if (exception.getApiErrorCode() == ApiErrorCode.clientError) {
                DeviceUtils.showClientError(loadTask.this$0.getContext(), null);
            } else {
                Toast.makeText(BaseApplication.get(), ErrorUtils.getMessage(exception, null, null),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
