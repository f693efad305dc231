package app.chat;

import android.content.Context;
import android.content.Intent;

import com.fenlerel.connect.BroadcastHelper;

import app.messaging.Flags;
import app.messaging.Registrable;

/**
 * The "group" push (new events in a chat): tells the open chat screens to reload with the
 * broadcast com.fenlerel.chat_update.
 */
public class MessageEventHandler implements Registrable {
    @Override
    public Class loadClass(String key) {
        return "group".equals(key) ? Object.class : null;
    }

    @Override
    public boolean handle(Context context, String key, Object value, Flags flags) {
        BroadcastHelper.broadcastManager.sendBroadcast(new Intent("com.fenlerel.chat_update"));
        return false;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
