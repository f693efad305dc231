package app.chat;

import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.MessagesListFragment;

import app.core2.BaseApplication;
import app.login.ApiCallback;

/**
 * Result of unblocking the sender of a conversation: the progress line goes away, and the
 * conversation is reloaded with a note, or the failure is shown.
 */
public final class UnblockUserCallback implements ApiCallback<Void> {
    public final MessagesListFragment fragment;
    public final AccountProfile profile;

    public UnblockUserCallback(MessagesListFragment fragment, AccountProfile profile) {
        this.fragment = fragment;
        this.profile = profile;
    }

    @Override
    public void onError(@Nullable ApiException apiException) {
        fragment.showProgress(Boolean.FALSE, 0);
        BaseApplication.mainHandler.post(new FileSendFailedRunnable(fragment, apiException));
    }

    @Override
    public void onSuccess(Void unused) {
        fragment.showProgress(Boolean.FALSE, 0);
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getContext() == null) {
                    return;
                }
                Toast.makeText(fragment.getContext(), fragment.getString(R.string.message_user_unblocked, profile.getName()), Toast.LENGTH_SHORT).show();
                fragment.reloadMessages(true, false);
            }
        });
    }
}
