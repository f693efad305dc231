/*
 * Routes receiver registration and removal to the shared broadcast manager held by
 * BroadcastHelper, offered as one shared instance behind the BroadcastRegistry interface.
 */
package app.files;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.fenlerel.connect.BroadcastHelper;

public final class BroadcastRegistrar implements BroadcastRegistry {
    public static final BroadcastRegistrar INSTANCE = new BroadcastRegistrar();

    @Override
    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastHelper.broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void unregister(BroadcastReceiver receiver) {
        BroadcastHelper.broadcastManager.unregisterReceiver(receiver);
    }
}
