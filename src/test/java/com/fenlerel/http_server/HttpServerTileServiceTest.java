package com.fenlerel.http_server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.service.quicksettings.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The "PC file transfer" Quick Settings tile (job 12): unavailable without a network; once the
 * system reports one, the tile offers the server, and a click starts PcftService.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTileServiceTest {

    @Test
    public void aNetworkMakesTheTileAvailableAndAClickStartsTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        HttpServerTileService tile = Robolectric.buildService(HttpServerTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_UNAVAILABLE, tile.getQsTile().getState());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks())
            cb.onAvailable(cm.getActiveNetwork());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        while (shadowOf(app).getNextStartedService() != null) ; // the services the app's start ran
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PcftService.class.getName(), started.getComponent().getClassName());
        tile.onStopListening();
    }

    /** Wi-Fi with a VPN over it: when the VPN drops, Wi-Fi is still there and the tile still offers the server. */
    @Test
    public void losingOneOfTwoNetworksKeepsTheTileAvailable() {
        HttpServerTileService tile = Robolectric.buildService(HttpServerTileService.class).create().get();
        tile.onStartListening();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network wifi = cm.getActiveNetwork(), vpn = ShadowNetwork.newInstance(2);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(wifi);
            cb.onAvailable(vpn);
            cb.onLost(vpn);
        }
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onStopListening();
    }
}
