/*
 * Shows a short toast saying that a named user was blocked or unblocked. The flag picks the string
 * resource, which is used as a format pattern with the user name as its one argument. As with any
 * toast, run it on a thread that has a Looper.
 */
package app.chat;

import android.content.Context;
import android.widget.Toast;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;

public final class BlockedUserToast implements Runnable {
    public final boolean blocked;
    public final String userName;

    public BlockedUserToast(boolean blocked, String userName) {
        this.blocked = blocked;
        this.userName = userName;
    }

    @Override
    public final void run() {
        Context context = BaseApplication.get();
        Toast.makeText(context, String.format(context.getString(blocked ? R.string.message_user_blocked : R.string.message_user_unblocked), new Object[]{userName}), Toast.LENGTH_SHORT).show();
    }
}
