/*
 * Runs one upload in the background through the account's runWithClient while showing a progress
 * dialog. It reports the outcome to a SendMessageTask callback, or, when there is none, as a toast
 * or an error display on the current activity. doWork takes the upload step as its only argument,
 * publishes the delay as count progress, and stores any IOException in uploadError instead of
 * throwing. onPostExecute then reads that field to choose between the success and failure paths.
 */
package cloud.zalneren.tasks;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;

import app.core2.BaseApplication;
import app.share.picker.ProgressTask;
import app.about.BaseMarker;
import app.errors.ErrorUtils;
import app.versions.conflict.SendMessageTask;

import java.io.IOException;

public class UploadTask<TClient> extends ProgressTask {
    @NonNull public final BaseTryOpAccount<TClient> account;
    public final boolean overwrite;

    public final long delay;
    @Nullable public final BaseMarker callback;

    /**
     * Written by doWork and read by onPostExecute; a null value there selects the success path.
     */
    public @Nullable IOException uploadError = null;

    public UploadTask(
            @NonNull BaseTryOpAccount<TClient> account_,
            boolean overwrite_, long delay_, @Nullable BaseMarker callback_) {

        super(R.string.online_docs_progress_title, R.string.uloading_file_message);

        account = account_;
        overwrite = overwrite_;

        delay = delay_;
        callback = callback_;
    }

    @Override
    public Object doWork(Object[] args) {
        // The first argument is cast to ThrowingFunction without a check; when no argument is
        // given, result stays null and Debug.assertFailed is called.
        final ThrowingFunction<TClient, Uri> createFile = (args != null && args.length > 0) ? (ThrowingFunction<TClient, Uri>)args[0] : null;

        Uri result = null;
        if (createFile != null) {
            Debug.check(args.length == 1);
            publishCountProgress(delay);

            try {
                // overwrite and the upload step both go to runWithClient. Only IOException is
                // caught here, so anything else thrown leaves doWork.
                result = account.runWithClient(overwrite, createFile);
            } catch (IOException e) {
                uploadError = e;
            }
        } else {
            Debug.assertFailed();
        }

        return result;
    }

    @Override
    public void onCancelled() {
        // Cancelling closes both dialogs and, if there is a callback, tells it through
        // cancelUpload; onPostExecute's reporting is not performed here.
        dismissPlainDialog();
        dismissProgressDialog();
        if (callback != null) {
            SendMessageTask sadCallback = (SendMessageTask) callback;
            sadCallback.cancelUpload();
        }
    }

    @Override
    public void onPostExecute(Object result_) {
        Uri result = (Uri)result_;
        dismissPlainDialog();
        dismissProgressDialog();
        if (callback != null) {
            SendMessageTask sadCallback = (SendMessageTask)callback;
            // The Uri from doWork is passed on success. On failure only the stored exception goes
            // to the callback.
            if (uploadError == null) {
                sadCallback.onUploadFinished(result, null);
            } else {
                sadCallback.onUploadFailed(uploadError);
            }
        } else {
            // Without a callback, the outcome is shown only if an activity is current; otherwise
            // nothing is displayed.
            Activity activity = BaseApplication.get().getCurrentActivityOrNull();
            if (activity != null) {
                if (uploadError == null) {
                    Toast.makeText(activity, R.string.file_uploaded_successfully, Toast.LENGTH_LONG).show();
                } else {
                    ErrorUtils.showThrowable(activity, uploadError, null);
                }
            }
        }
    }

    /**
     * Gives UploadProgressListener one static entry point to the task's publishProgress; the
     * values array is passed through unchanged.
     */
    public static
    void forwardProgress(UploadTask task, Object[] values) {
        task.publishProgress(values);
    }
}
