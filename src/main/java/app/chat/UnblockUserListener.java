/*
 * Button handler for the dialog that asks whether to unblock a user in the messages list.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.MessagesListFragment;

public final class UnblockUserListener implements DialogInterface.OnClickListener {
    public final MessagesListFragment fragment;
    public final AccountProfile profile;

    public UnblockUserListener(MessagesListFragment fragment, AccountProfile profile) {
        this.fragment = fragment;
        this.profile = profile;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The positive button shows progress and asks ChatHelper to unblock (the false argument to
        // blockUser), with UnblockUserCallback receiving the outcome.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.showProgress(Boolean.TRUE, R.string.unblocking_user_text);
            UnblockUserCallback callback = new UnblockUserCallback(fragment, profile);
            ChatHelper.blockUser(profile.getName(), profile.getId(), false, callback);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            fragment.getHostActivity().finish();
        }
    }
}
