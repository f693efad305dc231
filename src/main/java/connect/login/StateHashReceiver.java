/*
 * Broadcast receiver that compares a state hash carried in an intent extra with the hash built for
 * the current user, and reloads the user when they differ. The listener must be a
 * ConnectClientManager because onReceive casts it; with a null listener every broadcast is
 * ignored.
 */
package connect.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.utils.ConnectLog;
import app.logging.Logger2;

public class StateHashReceiver extends BroadcastReceiver {
    /**
     * The key is the package name plus ".STATE_HASH", computed once at class load, so
     * BaseApplication.get() must already return the application then.
     */
    public static final String STATE_HASH_EXTRA = BaseApplication.get().getPackageName() + ".STATE_HASH";
    public StateListener listener;

    public interface StateListener {
    }

    public StateHashReceiver(StateListener stateListener) {
        this.listener = stateListener;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (this.listener != null) {
            String newStateHash = intent.getStringExtra(STATE_HASH_EXTRA);
            Logger2.log(Log.DEBUG, "AppConnect", "onReceive user newStateHash:" + newStateHash);
            // Any other StateListener implementation makes this cast throw ClassCastException.
            ConnectClientManager connectClientManager = (ConnectClientManager) this.listener;
            String currentStateHash = connectClientManager.buildUserStateHash();
            // Reload the user only when the broadcast hash differs from the current one
            if (currentStateHash == null ? newStateHash != null : !currentStateHash.equals(newStateHash)) {
                ConnectLog.log("refreshUser", "onUserChanged");
                connectClientManager.reloadUser();
            }
        }
    }
}
