/*
 * Handles the three buttons of the dialog shown for a chat the user was added to, reading the chat
 * id from the fragment at click time. The positive button calls joinGroup and, once the server
 * answers, reloads the fragment's messages or posts a FileSendFailedRunnable with the error. The
 * negative button deletes or leaves the chat without waiting for a reply, then closes the host
 * activity; the neutral button hands over to the fragment's onConfirmed.
 */
package app.chat;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.MessagesListFragment;

import app.core2.BaseApplication;
import app.login.ApiCallback;

/**
 * Buttons of the "why am I seeing this" dialog of a chat that someone unknown added the user to:
 * mute it (accepting it muted), leave or delete it, or accept it and see the conversation.
 */
public final class GroupInviteDialogListener implements DialogInterface.OnClickListener {
    public final MessagesListFragment fragment;

    public GroupInviteDialogListener(MessagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final long groupId = fragment.groupId;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ChatHelper.joinGroup(groupId, true, fragment.requireContext(), new ApiCallback<GroupProfile>() {
                @Override
                public void onError(@Nullable ApiException apiException) {
                    // Both results are posted to mainHandler before touching the fragment, so the
                    // UI work runs on the main thread whatever thread the callback arrives on.
                    BaseApplication.mainHandler.post(new FileSendFailedRunnable(fragment, apiException));
                }

                @Override
                public void onSuccess(GroupProfile groupProfile) {
                    BaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.reloadMessages(true, true);
                        }
                    });
                }
            });
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // A chat counts as personal only when the conversation and its group are loaded and
            // the group says so; otherwise leaveGroup is used.
            boolean personal = fragment.conversation != null && fragment.conversation.getGroup() != null
                    && fragment.conversation.getGroup().isPersonal();
            if (personal) {
                ChatHelper.deleteGroup(groupId, null);
            } else {
                ChatHelper.leaveGroup(groupId, null);
            }
            // The fragment may no longer have a host activity, in which case nothing is closed.
            Activity activity = fragment.getHostActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            fragment.onConfirmed();
        }
    }
}
