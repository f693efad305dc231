/*
 * Runnable that tells the user a chat file failed to send, when the fragment still has an activity
 * to show the toast in.
 */
package app.chat;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.MessagesListFragment;

public final class FileSendFailedRunnable implements Runnable {
    public final MessagesListFragment fragment;
    public final ApiException error;

    public FileSendFailedRunnable(MessagesListFragment fragment, ApiException error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final void run() {
        // With no activity there is no context for the toast, so nothing is shown.
        final FragmentActivity activity = fragment.getLifecycleActivity();
        if (activity != null) {
            // A null error or a cancelled upload (faeUploadCanceled) also stays silent; only other
            // failures produce the toast.
            if (error != null && error.getApiErrorCode() != ApiErrorCode.faeUploadCanceled) {
                Toast.makeText(activity, R.string.chat_file_sent_unsuccessful,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
