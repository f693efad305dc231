/*
 * Shared stateless listener that closes whichever dialog it is attached to, whatever button was
 * pressed. The single INSTANCE can be reused across dialogs.
 */
package app.chat;

import android.content.DialogInterface;
import android.util.Pair;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Pair<String, String> pair = ChatHelper.lastPair;
        dialog.dismiss();
    }
}
