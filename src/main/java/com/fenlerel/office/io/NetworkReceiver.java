/*
 * Reports connectivity changes to one static listener. register creates and registers a single
 * receiver for connectivity and Wi-Fi state broadcasts, and unregister removes it. setListener
 * stores a listener only while a receiver is registered, so register must be called first. Each
 * broadcast re-reads the active network and passes true only for a connected Wi-Fi, mobile,
 * Ethernet or WiMAX network.
 */
package com.fenlerel.office.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core2.BaseApplication;

public final class NetworkReceiver extends BroadcastReceiver {
    private static NetworkReceiver instance;

    public interface NetworkListener {
        public void onConnectionChanged(boolean connected);
    }

    /**
     * Public and static, so it outlives unregister and can be assigned directly, which bypasses
     * the registration check in setListener.
     */
    public static NetworkListener listener;

    public static void register() {
        // Repeated calls are ignored while a receiver exists, so the filter is registered once.
        if (instance == null) {
            instance = new NetworkReceiver();
            final IntentFilter filter = new IntentFilter();

            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

            BaseApplication.registerReceiverSafely(instance, filter);
        }
    }

    public static void setListener(NetworkListener l) {
        if (instance != null) {
            listener = l;
        }
    }

    public static void unregister() {
        if (instance != null) {
            BaseApplication.unregisterReceiverSafely(instance);
            instance = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (listener != null) {
            final ConnectivityManager mgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo nwInfo = mgr.getActiveNetworkInfo();

            // No active network, or one that is not connected, counts as disconnected.
            if (nwInfo != null && nwInfo.isConnected()) {
                switch (nwInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_WIMAX:
                    listener.onConnectionChanged(true);
                    break;
                default:
                    listener.onConnectionChanged(false);
                    break;
                }
            } else {
                listener.onConnectionChanged(false);
            }
        }
    }
}
