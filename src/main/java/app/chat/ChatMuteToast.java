/*
 * Runnable that shows a short toast saying a chat was muted or unmuted, naming the chat by the
 * title ChatHelper derives from the group profile.
 */
package app.chat;

import android.content.Context;
import android.widget.Toast;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.filemano.R;

public final class ChatMuteToast implements Runnable {
    public final Context context;
    public final boolean muted;
    public final GroupProfile profile;

    public ChatMuteToast(Context context, boolean muted, GroupProfile profile) {
        this.context = context;
        this.muted = muted;
        this.profile = profile;
    }

    @Override
    public final void run() {
        // The muted flag picks the string resource, and its format placeholder receives the chat
        // title.
        Toast.makeText(context, String.format(context.getString
                ((muted ? R.string.message_chat_muted: R.string.message_chat_unmuted)),
                ChatHelper.getChatTitle(profile)),
                Toast.LENGTH_SHORT).show();
    }
}
