/*
 * Click listener that builds a dialog for a conversation added by an unknown sender. The dialog
 * names the sender and offers mute, delete (or leave and delete) and see-conversation buttons. One
 * GroupInviteDialogListener handles all three, and the dialog is posted to the application handler
 * through DialogShowTask.
 */
package app.chat;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.MessagesListFragment;

/*
 * dialog for contact added by unknown sender
 * */
public final class UnknownSenderClickListener implements View.OnClickListener
{
    public final MessagesListFragment fragment;

    public UnknownSenderClickListener(MessagesListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        final MessagesListFragment fragment = this.fragment;
        String senderName = fragment.sender.getName();
        // A null conversation or group counts as not personal, which gives the leave-and-delete
        // label.
        boolean personal = fragment.conversation != null && fragment.conversation.getGroup() != null && fragment.conversation.getGroup().isPersonal();
        Context context = fragment.getContext();
        GroupInviteDialogListener listener = new GroupInviteDialogListener(fragment);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.why_am_i_seeing_this);
        builder.setMessage(context.getString(R.string.added_by_unknown_dialog_content, senderName));
        builder.setPositiveButton(context.getString(R.string.mute_btn_text), listener);
        builder.setNegativeButton(context.getString(personal ? R.string.delete : R.string.leave_delete), listener);
        builder.setNeutralButton(context.getString(R.string.see_conversation), listener);
        // The dialog is shown later on the handler's thread, where DialogShowTask also makes
        // outside taps not dismiss it.
        BaseApplication.handler.post(new DialogShowTask(builder));
    }
}
