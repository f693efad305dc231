/*
 * Runs the screen that starts and stops HttpServerService and shows the current Wi-Fi network and
 * the address to open in a browser. Button clicks and the "com.fenlerel.server.stop" action from
 * the service's notification change the serverRunning flag, and then updateState redraws the
 * label, button, tint and instructions from the live connectivity state. While the screen is
 * resumed, connectivity broadcasts also call updateState. When the server runs on Wi-Fi, a worker
 * thread looks up the device's IPv4 address and posts it to the address view. After a stop, the
 * next exit through back or up shows one interstitial ad.
 */
package com.fenlerel.http_server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlerel.LoginUtilsActivity;
import app.core2.BaseApplication;
import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ads.AdLifecycleListener;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FileBrowserTheme;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.screensharing.ui.ScreenSharingFragment;
import com.fenlerel.tagmanager.TagManagerProxy;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener, so both buttons route through onClick, which dispatches on the
 * view id.
 */
public class HttpServerActivity extends LoginUtilsActivity implements View.OnClickListener {
    AppCompatButton startServerButton;
    ImageButton wifiButton;
    TextView wifiLabel;
    TextView instructionText;
    TextView addressText;
    GradientDrawable shadowBackground;
    /**
     * Obtained once per activity instance; onResume loads an interstitial into it and
     * showPendingInterstitial displays it.
     */
    private AdLogic adLogic = AdHelper.getAdLogic();
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * The activity's own copy of server state, seeded from HttpServerService.isServerRunning in
     * onCreate and then flipped by onClick and stopServer; updateState reads it to pick the button
     * text and decide whether to look up the address.
     */
    private boolean serverRunning = false;
    /**
     * Set only by stopServer and cleared just before the ad is shown, so each stop yields at most
     * one interstitial.
     */
    private boolean showAdOnExit = false;

    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.button_start_server:
            Intent serviceIntent = new Intent(BaseApplication.get(), HttpServerService.class);
            if(this.serverRunning) {
                this.stopServer();
            } else {
                if(TagManagerProxy.getBooleanOrDefault("EnablePCFileTransferTracking", false)) {
                    AnalyticsTracker.trackEvent("Features", "", "PCFileTransfer-ServerStarted");
                }

                // Repeated starts are harmless on the service side: onStartCommand builds a server
                // only while its static field is null.
                this.startService(serviceIntent);
                this.serverRunning = true;
            }

            // Redraws at once so the button label and address match the flag just changed.
            this.updateState();
            break;
        case R.id.button_wifi:
            this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the notification's stop action when this activity already exists and is brought
        // forward, because the intent then arrives here rather than in onCreate.
        if("com.fenlerel.server.stop".equals(intent.getAction())) {
            this.stopServer();
            this.updateState();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        FileBrowserTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        if(this.getResources().getBoolean(R.bool.http_activity_rotation_locked)) {
            // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so the screen stays portrait when the
            // resource flag is true.
            this.setRequestedOrientation(1);
        }

        this.setContentView(R.layout.http_server_activity);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.inner_action_bar);
        // findViewById returns null when the inflated layout has no such view, and then the action
        // bar setup is skipped.
        if(toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().a(true);
            this.getSupportActionBar().a(com.facebook.R.drawable.abc_ic_ab_back_material);
        }

        this.startServerButton = (AppCompatButton)this.findViewById(R.id.button_start_server);
        this.startServerButton.setOnClickListener(this);
        this.wifiButton = (ImageButton)this.findViewById(R.id.button_wifi);
        this.wifiButton.setOnClickListener(this);
        this.wifiLabel = (TextView)this.findViewById(R.id.wifi_label);
        this.instructionText = (TextView)this.findViewById(R.id.instruction_text);
        this.addressText = (TextView)this.findViewById(R.id.address_text);
        View shadowView = this.findViewById(R.id.shadow2);
        // The cast requires the shadow view's background to be a GradientDrawable; updateState
        // recolors it on every call.
        this.shadowBackground = (GradientDrawable)shadowView.getBackground();
        // Read from the service's static field, so a server started by an earlier instance of this
        // screen shows as running.
        this.serverRunning = HttpServerService.isServerRunning();
        this.updateState();
        if(this.getIntent().hasExtra("ExtraAnalyticsOnCreate")) {
            // The extra is removed once read, so a later read of the same intent object does not
            // track the launch again.
            this.getIntent().removeExtra("ExtraAnalyticsOnCreate");
            if(TagManagerProxy.getBooleanOrDefault("EnablePCFileTransferTracking", false)) {
                AnalyticsTracker.trackEvent("Features", "HomeScrCard", "PCFileTransfer-Launched");
            }
        }
    }

    public void onResume() {
        super.onResume();
        if("com.fenlerel.server.stop".equals(this.getIntent().getAction())) {
            // Clearing the action keeps later resumes with the same intent from stopping the
            // server a second time.
            this.getIntent().setAction(null);
            this.stopServer();
            this.updateState();
        }

        // Registered here and removed in onPause, so broadcasts reach updateState only while the
        // screen is in the foreground; the two calls must stay paired, since unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        this.registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        AdLogic.AdResult adConfig = AdHelper.getFullScreenAdConfig();
        // A fresh interstitial is requested on every resume with empty callbacks; it is shown only
        // through showPendingInterstitial.
        this.adLogic.createInterstitialAd(this, adConfig, new AdLifecycleListener() {
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdHidden() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDestroyed() {
            }
        });
    }

    public void onPause() {
        super.onPause();
        this.unregisterReceiver(this.connectivityReceiver);
    }

    public void onBackPressed() {
        DialogUtils.handleBackPressed(this);
        // The pending ad is triggered before super.onBackPressed finishes the activity.
        this.showPendingInterstitial();
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(android.R.id.home == item.getItemId()) {
            // Up navigation applies the same pending-ad check as the back key, then finishes
            // directly.
            this.showPendingInterstitial();
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void stopServer() {
        // Stopping the service runs its onDestroy, which stops the server and nulls its static
        // field, so isServerRunning turns false.
        this.stopService(new Intent(BaseApplication.get(), HttpServerService.class));
        this.serverRunning = false;
        this.showAdOnExit = true;
    }

    /**
     * Called from onCreate, onClick, onNewIntent, onResume and the connectivity receiver, and it
     * must run on the UI thread because it touches views directly.
     */
    protected final void updateState() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.getSystemService("connectivity")).getActiveNetworkInfo();
        TypedValue value = new TypedValue();
        this.wifiLabel.getContext().getTheme().resolveAttribute(R.attr.pcFileTransferBackgroundColor, value, true);
        int highlightColor = value.data;
        // Both colors start as the theme's pcFileTransferBackgroundColor; only the offline branch
        // replaces backgroundColor with dark gray.
        int backgroundColor = value.data;
        // Type 1 is ConnectivityManager.TYPE_WIFI. Any other active network, or none at all, takes
        // the offline branch and disables the start button.
        if(activeNetworkInfo != null && activeNetworkInfo.getType() == 1) {
            WifiInfo connectionInfo = ((WifiManager)this.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
            SpannableString wifiName = new SpannableString(this.getString(R.string.screen_sharing_wifi_name, new Object[]{connectionInfo.getSSID()}));
            // The span starts at the unformatted template's length minus 2 and runs to the end of
            // the formatted text; 18 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
            wifiName.setSpan(new ForegroundColorSpan(highlightColor), this.getString(R.string.screen_sharing_wifi_name).length() - 2, wifiName.length(), 18);
            this.wifiLabel.setText(wifiName);
            this.startServerButton.setEnabled(true);
            if(this.serverRunning) {
                this.startServerButton.setText(R.string.http_server_stop_service);
                (new Thread(new Runnable() {
                    public final void run() {
                        try {
                            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                            String hostAddress = "";
                            boolean wlanOnly = true;

                            // First pass checks wlan interfaces only, second pass any interface; stops at the first IPv4 address
                            search:
                            for(int pass = 0; pass < 2; pass++) {
                                for(NetworkInterface networkInterface : interfaces) {
                                    if(networkInterface.isUp() && (!wlanOnly || networkInterface.getName().toLowerCase().contains("wlan"))) {
                                        for(InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                                            if(!address.isLoopbackAddress()) {
                                                hostAddress = address.getHostAddress();
                                                // 58 is ':', present only in IPv6 addresses
                                                if(hostAddress.indexOf(58) < 0) {
                                                    break search;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Reached only when the first pass found no IPv4 address, so the
                                // second pass drops the wlan name filter.
                                wlanOnly = false;
                            }

                            // Copied into a final local so the posted Runnable can capture it.
                            final String serverHost = hostAddress;
                            HttpServerActivity.this.instructionText.post(new Runnable() {
                                public final void run() {
                                    HttpServerActivity.this.instructionText.setText(HttpServerActivity.this.getString(R.string.http_server_address_instruction));
                                    HttpServerActivity.this.addressText.setVisibility(0);
                                    HttpServerActivity.this.addressText.setText("http://" + serverHost + ":" + "1200");
                                }
                            });
                        } catch (SocketException e) {
                            // On SocketException nothing is posted, so the instruction and address
                            // views keep their previous content.
                            e.printStackTrace();
                        }

                    }
                })).start();
            } else {
                this.startServerButton.setText(R.string.http_server_start_service);
                // 8 is View.GONE, which hides the address while stopped; the worker's post uses 0,
                // View.VISIBLE.
                this.addressText.setVisibility(8);
                this.instructionText.setText(R.string.http_server_description);
            }
        } else {
            backgroundColor = VersionCompatibilityUtils.get().getColor(android.R.color.darker_gray);
            SpannableString noConnection = new SpannableString(this.getString(R.string.screen_sharing_wifi_name, new Object[]{"No connection"}));
            // Here the span starts at the template's length with an empty argument, so the colored
            // part is exactly "No connection".
            noConnection.setSpan(new ForegroundColorSpan(highlightColor), this.getString(R.string.screen_sharing_wifi_name, new Object[]{""}).length(), noConnection.length(), 18);
            this.wifiLabel.setText(noConnection);
            this.startServerButton.setEnabled(false);
            this.addressText.setVisibility(8);
            this.startServerButton.setText(R.string.http_server_start_service);
            this.instructionText.setText(R.string.http_server_no_network);
        }

        // Tint and shadow are applied on every path, so a reconnect restores the theme color after
        // the gray offline state.
        this.startServerButton.setSupportBackgroundTintList(ScreenSharingFragment.buildTintList(backgroundColor));
        this.shadowBackground.setColor(backgroundColor);
    }

    private void showPendingInterstitial() {
        if(this.showAdOnExit) {
            // Cleared before the ad call, so the ad is requested at most once per stop.
            this.showAdOnExit = false;
            this.adLogic.showInterstitialAd();
        }
    }

    /**
     * An inner class, so it can reach this activity's updateState; any broadcast matching the
     * registered filter triggers a full redraw.
     */
    private final class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            HttpServerActivity.this.updateState();
        }

    }
}
