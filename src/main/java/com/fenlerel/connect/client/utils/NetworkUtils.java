/*
 * Runs an action only when a connected network is present, and otherwise shows a no-network
 * message instead.
 */
package com.fenlerel.connect.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlerel.connect.client.ClientResources;
import account.settings.dialogs.ConnectDialog;

public final class NetworkUtils {

    public static interface Action {
        public void run();
    }

    public static void runIfOnline(Context context, Action action) {
        int error_no_network = ClientResources.string.error_no_network;
        if (!isOnline(context)) {
            ConnectDialog.showMessageById(context, 0, error_no_network);
        } else {
            try {
                // Any Throwable from the action is logged and not rethrown, so callers never see
                // its failures.
                action.run();
            } catch (Throwable t) {
                ConnectLog.log("error executing network action", t);
            }
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) 
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network yields null, which is treated as offline.
        return ni != null && ni.isConnected();
    }
}
