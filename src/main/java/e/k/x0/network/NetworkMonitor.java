/*
 * Only one of the two listener fields is non-null, picked by API level in the constructor.
 * startMonitoring and stopMonitoring test the same level, so each registers or unregisters the
 * object that was built. The callback path keeps a synchronized set of matching networks that its
 * two handlers share and that is cleared on each start, so the state turns false only when the
 * last tracked network goes. stopMonitoring swallows any failure to unregister the callback.
 */
package e.k.x0.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.core2.BaseApplication;
import net.ixrino.NetworkUtils;

/**
 * Watches network connectivity and reports changes through {@link #setConnected(boolean)}.<br/>
 * Uses a broadcast receiver before Android P and a network callback from Android P on.
 */
@SuppressLint("MissingPermission")
public class NetworkMonitor {

	/**
	 * Null before Android P; from P on it reports the arrival and loss of each matching network.
	 */
	public final ConnectivityManager.NetworkCallback networkCallback;

	/**
	 * Null from Android P on; before that it reacts to each connectivity broadcast.
	 */
	public final BroadcastReceiver receiver;

	/**
	 * Synchronized because the callback's add and remove and the clear in startMonitoring touch it
	 * from different calls.
	 */
	private final Set<Network> availableNetworks = Collections.synchronizedSet(new HashSet<Network>());

	public NetworkMonitor() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The broadcast's extras are not read; the current state is queried fresh on
					// each broadcast.
					boolean isConnected = NetworkUtils.isStrictNetworkAvailable();
					setConnected(isConnected);
				}
			};
			networkCallback = null;
		} else {
			networkCallback = new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(Network network) {
					// Recording each network lets onLost tell whether another is still up: with
					// Wi-Fi and mobile both tracked, losing Wi-Fi leaves one entry and reports
					// nothing.
					availableNetworks.add(network);
					setConnected(true);
				}

				@Override
				public void onLost(Network network) {
					availableNetworks.remove(network);
					// Lost only when no other matching network is left.
					if (availableNetworks.isEmpty())
						setConnected(false);
				}
			};
			receiver = null;
		}
	}

	// Subclasses handle the connectivity change; the base class is never called directly.
	public void setConnected(boolean connected) {
		throw null;
	}

	public void startMonitoring() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			BaseApplication.registerReceiverSafely(receiver, filter);
		} else {
			ConnectivityManager connectivityManager =
					(ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkRequest.Builder builder = new NetworkRequest.Builder();
			// Only networks with internet access that have also been validated match; removing
			// NOT_VPN lets VPN networks match too.
			builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
			builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
			// Registering makes the system report each current matching network through
			// onAvailable again, so leftover entries from an earlier session would keep the state
			// connected.
			availableNetworks.clear();
			connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
		}
	}

	public void stopMonitoring() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			BaseApplication.unregisterReceiverSafely(receiver);
		} else {
			// Errors such as unregistering a callback that was never registered are swallowed, so
			// stopping can be repeated.
			try {
				ConnectivityManager connectivityManager =
						(ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
				connectivityManager.unregisterNetworkCallback(networkCallback);
			} catch (Throwable ignored) {
			}
		}
	}
}
