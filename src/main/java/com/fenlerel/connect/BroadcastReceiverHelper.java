/*
 * Holds at most one BroadcastReceiver per Type and registers or unregisters it with the
 * application, keeping the map in step with each call. registerAll and unregisterAll pass this
 * helper to the current login from LoginManager2, which picks the receivers to add or remove.
 */
package com.fenlerel.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.core2.BaseApplication;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.LoginManager2;

import java.util.HashMap;

public final class BroadcastReceiverHelper {
    private static boolean debugEnabled = DebugFlags.BROADCAST_RECEIVER_ERRORS.initUserFlags();
    private Context context;
    private HashMap<Type, BroadcastReceiver> receivers = new HashMap<Type, BroadcastReceiver>();

    public BroadcastReceiverHelper(Context context) {
        this.context = context;
    }

    public final void registerAll() {
        LoginManager2.getLogin(context).registerReceivers(this);
    }

    public final void unregisterAll() {
        LoginManager2.getLogin(context).unregisterReceivers(this);
    }

    public final void registerReceiver(Type type, BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastReceiver oldReceiver = receivers.get(type);

        // Registering a type that is already held first unregisters the old receiver, so two
        // receivers never stay registered for one type. A stack trace is printed only when
        // debugging is on.
        if (oldReceiver != null) {
            if (debugEnabled) {
                new Exception("REGISTER ALREADY REGISTERED RECEIVER").printStackTrace();
            }
            unregisterReceiver(type);
        }

        receivers.put(type, receiver);

        BaseApplication.registerReceiverSafely(receiver, filter);
    }

    public final void unregisterReceiver(Type type) {
        BroadcastReceiver receiver = receivers.get(type);

        // Unregistering an absent type does nothing beyond the debug trace.
        if (receiver == null) {
            if (debugEnabled) {
                new Exception("UNREGISTER UNAVAILABLE RECEIVER").printStackTrace();
            }
        } else {
            receivers.remove(type);
            BaseApplication.unregisterReceiverSafely(receiver);
        }
    }

    public enum Type {
        TOKEN,
        USER_CHANGED,
        API_ERROR,
    }
}
