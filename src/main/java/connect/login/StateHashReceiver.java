package connect.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.utils.ConnectLog;
import app.logging.Logger2;

public class StateHashReceiver extends BroadcastReceiver {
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
            String stringExtra = intent.getStringExtra(STATE_HASH_EXTRA);
            Logger2.log(Log.DEBUG, "AppConnect", "onReceive user newStateHash:" + stringExtra);
            ConnectClientManager connectClientManager = (ConnectClientManager) this.listener;
            String str = connectClientManager.buildUserStateHash();
            // Reload the user only when the broadcast hash differs from the current one
            if (str == null ? stringExtra != null : !str.equals(stringExtra)) {
                ConnectLog.log("refreshUser", "onUserChanged");
                connectClientManager.reloadUser();
            }
        }
    }
}
