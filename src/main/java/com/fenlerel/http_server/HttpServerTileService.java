/*
 * Quick Settings tile that starts or stops PcftService and shows whether the server can run.
 * Availability is kept in serverAvailable and fed by one of three sources chosen in
 * onStartListening: HiteVision status broadcasts on HiteVision premium devices, the connectivity
 * broadcast before Android P, or a network callback from P on. Server start and stop broadcasts
 * are received as well. Every source ends in updateTileState, which maps availability and
 * PcftService.isServerRunning to the tile's state, label and icon. onStopListening has to undo
 * exactly the registrations onStartListening made, so it picks the same branch.
 */
package com.fenlerel.http_server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.HiteVisionUtils;

import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;
import net.ixrino.NetworkUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RequiresApi(api = Build.VERSION_CODES.N)
public class HttpServerTileService extends TileService implements HiteVisionUtils.StateListener
{
    public static final int receiverId = 0;
    /**
     * Shared by all the callbacks and receivers. updateTileState reads it and, on HiteVision
     * premium devices, may overwrite it.
     */
    public boolean serverAvailable = false;
    /**
     * Matching networks that are currently up, as reported by the callback; it is a concurrent
     * set, so the callback's add and remove calls need no extra locking.
     */
    private final Set<Network> availableNetworks = ConcurrentHashMap.newKeySet();
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(Network network)
        {
            availableNetworks.add(network);
            serverAvailable = true;
            updateTileState();
        }

        @Override
        public void onLost(Network network)
        {
            availableNetworks.remove(network);
            // The server stays available while any matching network remains. For example, with
            // Wi-Fi and Ethernet both up, losing Wi-Fi leaves Ethernet in the set and the tile
            // enabled.
            serverAvailable = !availableNetworks.isEmpty();
            updateTileState();
        }
    };
    public final ServerStateReceiver stateReceiver = new ServerStateReceiver();
    public final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    public HiteVisionUtils.Receiver hiteVisionReceiver = null;

    @Override
    public void onStateChanged()
    {
        updateTileState();
    }

    public class ConnectivityReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Before P, availability is recomputed through NetworkUtils on every connectivity
            // broadcast instead of tracking individual networks.
            serverAvailable = NetworkUtils.isConnectedForType(2, true, true);
            updateTileState();
        }
    }

    public class ServerStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateTileState();
        }
    }

    public final void updateTileState()
    {
        Tile tile = getQsTile();
        // getQsTile is valid only while the tile is listening. A null tile is reported silently
        // and the update is skipped.
        if (Debug.checkSilently(tile == null))
            return;

        //refresh connectivity check for hitevision
        if (VersionCompatibilityUtils.isHitevisionPremium())
        {
            HiteVisionUtils.StatusInfo info = HiteVisionUtils.fetchStatusInfo();
            // Availability changes here only when the status was parsed and WLAN is open, and it
            // then requires a non-empty SSID; otherwise the previous value stands.
            if (info.getParsed() && info.isWlanOpen())
                serverAvailable = !TextUtils.isEmpty(info.getWlanSsid());
        }

        // There are three outcomes: available and running shows the tile as active, available and
        // stopped shows it as inactive, and unavailable greys it out with the no-WiFi label.
        if (serverAvailable)
        {
            if (PcftService.isServerRunning())
            {
                //server is running
                tile.setState(Tile.STATE_ACTIVE);
                tile.setIcon(Icon.createWithResource(this, R.drawable.ic_pc_file_transfer_quick_setting_on_icon));
            }
            else
            {
                //server is not running
                tile.setState(Tile.STATE_INACTIVE);
                tile.setIcon(Icon.createWithResource(this, R.drawable.ic_pc_file_transfer_quick_setting_off_icon));
            }

            tile.setLabel(getString(R.string.http_server_feature_title));
        }
        else
        {
            //service is not available
            tile.setState(Tile.STATE_UNAVAILABLE);
            tile.setLabel(getString(R.string.pc_file_transfer_quick_setting_no_wifi));
            tile.setIcon(Icon.createWithResource(this, R.drawable.ic_pc_file_transfer_quick_setting_no_wifi_icon));
        }


        // updateTile pushes the changes above; without this call the tile keeps its old look.
        tile.updateTile();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        try
        {
            // Any failure from the platform binding is reported and turned into a null binder
            // instead of propagating.
            return super.onBind(intent);
        }
        catch (Throwable e)
        {
            Debug.reportException(e);
            return null;
        }
    }

    @Override
    public void onClick()
    {
        super.onClick();
        // Toggles the server. The tile is refreshed right after, and again whenever a server state
        // broadcast arrives.
        if (PcftService.isServerRunning())
        {
            stopService(new Intent(getApplicationContext(), PcftService.class));
        }
        else
        {
            ActivityUtils.startServiceCompat(new Intent(getApplicationContext(), PcftService.class));
        }

        updateTileState();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStartListening()
    {
        super.onStartListening();

        if (VersionCompatibilityUtils.isHitevisionPremium())
        {
            hiteVisionReceiver = new HiteVisionUtils.Receiver(this);
            BaseApplication.registerReceiverSafely(hiteVisionReceiver, new IntentFilter("FEIYU_STATE_CHANGED"));
        }
        else
        {
            //register connectivity state change
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            {
                BaseApplication.registerReceiverSafely(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            else
            {
                ConnectivityManager cm = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // The request needs an internet-capable, validated network. Removing NOT_VPN lets
                // VPNs match, and the added transports are alternatives, so Wi-Fi, Wi-Fi Aware,
                // VPN or Ethernet each qualify.
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
                NetworkRequest request = builder.build();
                // The set is cleared before registering, because the callback announces the
                // matching networks again and entries from an earlier listening session would
                // otherwise stay behind.
                availableNetworks.clear();
                cm.registerNetworkCallback(request, networkCallback);
            }
        }


        //register server start/stop
        BaseApplication.registerReceiverSafely(stateReceiver, new IntentFilter("com.fenlerel.action_server_state_changed"));

        // An initial refresh is needed because the broadcasts and callbacks only report later
        // changes.
        updateTileState();
    }

    @Override
    public void onStopListening()
    {
        super.onStopListening();

        if (VersionCompatibilityUtils.isHitevisionPremium())
        {
            // The null check and the reset keep a repeated stop from unregistering the receiver
            // twice.
            if(hiteVisionReceiver != null)
                BaseApplication.unregisterReceiverSafely(hiteVisionReceiver);
            hiteVisionReceiver = null;
        }
        else
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            {
                BaseApplication.unregisterReceiverSafely(connectivityReceiver);
            }
            else
            {
                ConnectivityManager cm = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.unregisterNetworkCallback(networkCallback);
            }
        }
        BaseApplication.unregisterReceiverSafely(stateReceiver);
    }

    @Override
    public void onTileAdded()
    {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved()
    {
        super.onTileRemoved();
    }
}
