/*
 * Shows a screen where the user starts a server, reads its address and grants SD card access.
 * refreshNetworkState works out a network label and an IPv4 address, either from HiteVisionUtils
 * status or from NetworkInterface and WifiManager. It stores them in networkName and in serverUrl
 * (port 1200), then calls updateViews to redraw the screen from those fields, sdCardState,
 * viewsShown and PcftService.isServerRunning(). onCreateView must run first, because it assigns
 * every view field and animator that updateViews uses. Receivers registered in onResume and
 * removed in onPause start a new refresh or redraw. viewsShown and sdCardState survive recreation
 * through the saved-state bundle.
 */
package com.fenlerel.http_server;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.registration2.HiteVisionUtils;

import app.backup.ThemeHelper;
import app.core2.BaseApplication;
import app.files.saf.SafFiles;
import app.storage.volumes.StorageVolumeManager;
import e.k.pcftui.ServerStartRunnable;
import e.k.pcftui.ServerToggleListener;
import e.k.pcftui.SecurityToggleListener;
import e.k.pcftui.TouchAreaExpander;
import e.k.pcftui.NetworkInterfaceNameComparator;
import e.k.pcftui.ShowViewAnimatorListener;
import e.k.pcftui.SafPermissionClickListener;
import e.k.pcftui.WifiSettingsButtonListener;
import e.k.pcftui.WifiSettingsClickListener;
import net.ixrino.NetworkUtils;
import app.util.DensityUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements HiteVisionUtils.StateListener so that a HiteVision status change can call
 * onStateChanged, which runs a full network refresh.
 */
public class PcftFragment extends Fragment implements HiteVisionUtils.StateListener {

    /**
     * Assigned in onCreateView; updateViews shows both labels only while networkName is non-null.
     */
    public TextView onLabel;
    public TextView offLabel;
    public SwitchCompat connectionsSwitch;

    /**
     * Set only when a removable, unprotected volume's resolveStatus ordinal is 1 during
     * onCreateView's scan; otherwise it stays null.
     */
    public Uri sdCardUri;
    /**
     * Set to true only for resolveStatus ordinal 0 in onCreateView's scan, and never reset to
     * false in this class.
     */
    public boolean sdCardDetected = false;

    /**
     * Null means "no usable network": refreshNetworkState resets it to null first and leaves it
     * null whenever no IPv4 address is found, and updateViews branches on it.
     */
    public String networkName;
    public String serverUrl;
    /**
     * Records whether the address views were faded in, so updateViews animates only on an
     * off-to-on or on-to-off change. It is saved as "views_shown".
     */
    public boolean viewsShown = false;

    // SD card row state: 1 allow button, 2 access granted, 3 read only, 4 hidden
    public int sdCardState = 4;
    /**
     * Built in onCreateView; the two show animators run forward when the server starts and in
     * reverse when it stops.
     */
    public ObjectAnimator showIconAnimator;
    public ObjectAnimator showIpAnimator;
    public ObjectAnimator showInstructionAnimator;
    public ObjectAnimator hideInstructionAnimator;
    /**
     * One instance of each receiver per fragment, so the object registered in onResume is the same
     * one unregistered in onPause.
     */
    public final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    public final ServerStateReceiver serverStateReceiver = new ServerStateReceiver();

    /**
     * Converted from dp once, when the class loads. iconSize is the side of the square thumb
     * bitmaps, arcInset their edge margin, and arcOffset the extra vertical inset of the rounded
     * rectangle drawn over the arcs.
     */
    public static final float arcOffset = DensityUtils.dpToPx(2);
    public static final float arcInset = DensityUtils.dpToPx(2.5f);
    public static final int iconSize = DensityUtils.dpToPx(73);

    /**
     * Posted on instructionLabel with a 200 ms delay when the server is seen running, and removed
     * again when it is seen stopped.
     */
    public Runnable showInstructionTask = new ServerStartRunnable(this);

    /**
     * updateViews detaches this listener around each programmatic setChecked and attaches it again
     * afterwards.
     */
    public CompoundButton.OnCheckedChangeListener serverSwitchListener =
            new ServerToggleListener(this);

    public TextView noNetworkLabel;
    public ScrollView scrollView;
    public TextView networkLabel;
    public ImageView addressImage;
    public TextView ipAddressLabel;
    public ArrowBoxTextView instructionLabel;
    public SwitchCompat serverSwitch;
    public ImageView noNetworkImage;
    public RelativeLayout settingContainer;
    public AppCompatButton wifiButton;
    public LinearLayout sdCardRow;
    public AppCompatButton sdPermButton;

    /** Returns the first IPv4 address of an active Wi-Fi/Ethernet (or, if allowed, VPN) interface, or null if none. */
    public final String getLocalIpAddress(boolean allNetworks) {
        List<NetworkInterface> list;
        try {
            // If the enumeration throws, the list is treated as having no interfaces, so the
            // method falls through to return null.
            list = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException ex) {
            list = Collections.emptyList();
        }
        List<NetworkInterface> networks = new ArrayList<>();
        for (NetworkInterface n : list) {
            boolean isUp = false;
            try {
                // An interface whose isUp call throws is treated as down and skipped.
                isUp = n.isUp();
            } catch (SocketException unused) {
            }
            if (isUp) {
                String name = n.getName().toLowerCase(Locale.ROOT);
                if ((name.startsWith("wlan") || name.startsWith("eth")) ||
                        // If VPN, also check for VPN tunnel interfaces
                        (allNetworks && (name.startsWith("tun") || name.startsWith("ppp")))) {
                    networks.add(n);
                }
            }
        }
        // The comparator decides which interface wins when several qualify, because the loop below
        // returns on the first match.
        Collections.sort(networks, NetworkInterfaceNameComparator.INSTANCE);

        for (NetworkInterface network : networks) {
            for (InetAddress addr : Collections.list(network.getInetAddresses())) {
                // Don't return loopback addresses
                if (!addr.isLoopbackAddress()) {
                    String addrStr = addr.getHostAddress();
                    // Don't return Ipv6 addresses
                    if (!addrStr.contains(":")) {
                        return addrStr;
                    }
                }
            }
        }
        // Callers turn null into a null networkName, which hides the address and network views.
        return null;
    }

    /**
     * Registered for CONNECTIVITY_ACTION in onResume on devices that are not HiteVision premium;
     * each broadcast repeats the full network lookup.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNetworkState();
        }
    }

    /**
     * Receives the app's server-state broadcast and only redraws from the current fields, without
     * looking up the network again.
     */
    public class ServerStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateViews();
        }
    }

    public final void refreshNetworkState() {
        boolean isConnected = NetworkUtils.isConnected(6, false, false);

        networkName = null;

        // HiteVision path: a parsed status with WLAN open supplies the SSID and returns early. A
        // parsed status with WLAN closed forces the no-network path. An unparsed status falls
        // through to the NetworkUtils result.
        if (VersionCompatibilityUtils.isHitevisionPremium()) {
            final HiteVisionUtils.StatusInfo status = HiteVisionUtils.fetchStatusInfo();
            if (status.getParsed()) {
                if (status.isWlanOpen()) {
                    // Grab SSID from HiteVision and IP from NetworkInterface
                    if (TextUtils.isEmpty(status.getWlanSsid())) {
                        networkName = null;
                    } else {
                        networkName = status.getWlanSsid();
                        // Only wlan and eth interfaces count here, because allNetworks is false,
                        // so a tunnel address is never used on this path.
                        if (getLocalIpAddress(false) != null) {
                            serverUrl = "http://" + getLocalIpAddress(false) + ":" + 1200;
                        } else {
                            networkName = null;
                        }
                    }

                    if (scrollView != null) {
                        // Views may not be inflated yet
                        updateViews();
                    }
                    // Returning here skips the branches below, so welcomeHelper.refresh is not
                    // called on this path.
                    return;
                }
                isConnected = false;
            }
        }

        // networkName is still null here, so updateViews takes its no-network branch. The host
        // activity is cast to PcftActivity, so this needs that activity attached.
        if (!isConnected) {
            // Reset to "no network" images if we have no connectivity
            updateViews();
            ((PcftActivity) getActivity()).welcomeHelper.refresh();

        } else {
            // On Wi-Fi the label is the WifiManager SSID, which can be the "<unknown ssid>"
            // placeholder that updateViews checks for. If no wlan or eth address exists, tunnel
            // interfaces are tried next.
            if (NetworkUtils.isWifiConnected()) {
                WifiInfo info = ((WifiManager) BaseApplication.get().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                networkName = info.getSSID();
                String ip = getLocalIpAddress(false);
                // Fall back to VPN tunnel interfaces
                if (ip == null) {
                    ip = getLocalIpAddress(true);
                }
                if (ip != null) {
                    serverUrl = "http://" + ip + ":1200";
                } else {
                    // Null local IP is always handled by hiding the address & network views
                    networkName = null;
                }
            } else {
                // Any connection other than Wi-Fi is labelled "VPN", and the search includes tun
                // and ppp interfaces from the start.
                networkName = "VPN";
                String ip = getLocalIpAddress(true);
                if (ip != null) {
                    serverUrl = "http://" + ip + ":1200";
                } else {
                    // Null local IP is always handled by hiding the address & network views
                    networkName = null;
                }
            }

            // scrollView is assigned in onCreateView, so a null value means the views do not exist
            // yet and updateViews would fail on them.
            if (scrollView != null) {
                // Views may not be inflated yet
                updateViews();
            }
        }
    }

    /**
     * Draws the whole screen from networkName, serverUrl, sdCardState, viewsShown and the server's
     * running state. It uses every view field without a null check, so it must only run after
     * onCreateView.
     */
    public final void updateViews() {
        if (networkName != null) {
            noNetworkImage.setVisibility(View.GONE);
            noNetworkLabel.setVisibility(View.GONE);
            wifiButton.setVisibility(View.GONE);

            // Set network label
            networkLabel.setVisibility(View.VISIBLE);
            serverSwitch.setVisibility(View.VISIBLE);
            offLabel.setVisibility(View.VISIBLE);
            onLabel.setVisibility(View.VISIBLE);
            settingContainer.setVisibility(View.VISIBLE);
            String text;
            int ssidIndex;
            // On API 27 and later, or when the SSID is unknown, the label names Wi-Fi settings
            // instead of the SSID. ssidIndex marks where the inserted text starts within the
            // formatted string.
            if (networkName.equals("<unknown ssid>") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                text = getString(R.string.http_server_fragment_network_name_short,
                        getString(R.string.wifi_settings));
                ssidIndex = text.indexOf(getString(R.string.wifi_settings));
            } else {
                text = getString(R.string.http_server_fragment_network_name, networkName);
                ssidIndex = text.indexOf(networkName);
            }
            SpannableString spanString = new SpannableString(text);
            // The span runs from ssidIndex to the end of the text, so anything after the name is
            // styled as well. For "Network: Home" with ssidIndex 9, characters 9 to 13 are
            // coloured and underlined. An index of -1 makes Debug.check get false and no span is
            // set.
            if (Debug.check(ssidIndex >= 0)) {
                // Highlight network name with accent color
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = getActivity().getTheme();
                theme.resolveAttribute(R.attr.http_server_fragment_highlight_color, typedValue, true);
                // The theme attribute resolves to a resource id, and the colour is read from
                // resources through that id.
                int color = getResources().getColor(typedValue.resourceId);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                spanString.setSpan(colorSpan, ssidIndex, text.length(), 0);
                spanString.setSpan(new UnderlineSpan(), ssidIndex, text.length(), 0);
            }
            networkLabel.setText(spanString);

            // Update URL
            ipAddressLabel.setText(serverUrl);

            // Show or hide the address views depending on the server state
            if (PcftService.isServerRunning()) {
                addressImage.setVisibility(View.VISIBLE);
                ipAddressLabel.setVisibility(View.VISIBLE);

                // Animations and the delayed instruction run only on the change from not shown to
                // shown; later broadcasts while the server runs just keep the views visible.
                if (!viewsShown) {
                    showIconAnimator.start();
                    showIpAnimator.start();
                    instructionLabel.postDelayed(showInstructionTask, 200L);
                }
                viewsShown = true;
                // Remove listener before set checked to not trigger it
                serverSwitch.setOnCheckedChangeListener(null);
                serverSwitch.setChecked(true);
                // Set checked change listener
                serverSwitch.setOnCheckedChangeListener(serverSwitchListener);
            } else {
                // The pending show task and running animator are stopped first, so the instruction
                // cannot appear after it has been hidden.
                showInstructionAnimator.cancel();
                instructionLabel.removeCallbacks(showInstructionTask);
                // Animate views only if shown before
                if (viewsShown) {
                    // Reversing takes alpha back to 0 while visibility stays VISIBLE, so the views
                    // fade out in place.
                    showIconAnimator.reverse();
                    showIpAnimator.reverse();
                    hideInstructionAnimator.start();

                } else {
                    // INVISIBLE rather than GONE keeps the views' layout space, so the layout does
                    // not jump when they later fade in.
                    addressImage.setVisibility(View.INVISIBLE);
                    ipAddressLabel.setVisibility(View.INVISIBLE);
                    instructionLabel.setVisibility(View.INVISIBLE);
                }
                viewsShown = false;
                // Remove listener before set checked to not trigger it
                serverSwitch.setOnCheckedChangeListener(null);
                serverSwitch.setChecked(false);
                // Set checked change listener
                serverSwitch.setOnCheckedChangeListener(serverSwitchListener);
            }

            // Change scrollview bg
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            theme.resolveAttribute(PcftService.isServerRunning() ?
                            R.attr.http_server_fragment_on_background :
                            R.attr.http_server_fragment_off_background,
                    typedValue, true);
            // Unlike the highlight colour above, which goes through resourceId, the background
            // uses the resolved data value directly as the colour.
            int bgColor = typedValue.data;
            ViewCompat.setBackground(scrollView, new ColorDrawable(bgColor));

            // Set sdcard row
            switch (sdCardState) {
                case 1:
                    sdCardRow.setVisibility(View.VISIBLE);
                    sdPermButton.setEnabled(true);
                    sdPermButton.setText(getString(R.string.allow));
                    break;

                case 2:
                    sdCardRow.setVisibility(View.VISIBLE);
                    sdPermButton.setEnabled(false);
                    sdPermButton.setText(getString(R.string.pc_file_transfer_sd_card_btn_disabled_text));
                    break;

                case 3:
                    sdCardRow.setVisibility(View.VISIBLE);
                    sdPermButton.setEnabled(false);
                    sdPermButton.setText(getString(R.string.read_only_file_title));
                    break;

                case 4:
                    sdCardRow.setVisibility(View.GONE);
                    break;
            }

        } else {
            // With no network, every server control is hidden. viewsShown is cleared, so the next
            // redraw with a running server fades the address views in again.
            noNetworkImage.setVisibility(View.VISIBLE);
            noNetworkLabel.setVisibility(View.VISIBLE);
            wifiButton.setVisibility(View.VISIBLE);

            networkLabel.setVisibility(View.GONE);
            addressImage.setVisibility(View.GONE);
            ipAddressLabel.setVisibility(View.GONE);
            instructionLabel.setVisibility(View.GONE);
            serverSwitch.setVisibility(View.GONE);
            offLabel.setVisibility(View.GONE);
            onLabel.setVisibility(View.GONE);
            settingContainer.setVisibility(View.GONE);
            sdCardRow.setVisibility(View.GONE);
            viewsShown = false;
        }
    }

    @Override
    public void onStateChanged() {
        refreshNetworkState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 658 returning RESULT_OK moves the row to state 2, a disabled button with
        // its own text; a cancelled result leaves the row unchanged.
        if (requestCode == 658) {
            if (resultCode == Activity.RESULT_OK) {
                sdCardState = 2;
                updateViews();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Once this assignment runs, scrollView is non-null, which refreshNetworkState takes as
        // the sign that the views can be updated.
        scrollView = (ScrollView) inflater.inflate(R.layout.http_server_fragment, container, false);

        networkLabel = scrollView.findViewById(R.id.http_server_fragment_network_label);
        networkLabel.setOnClickListener(new WifiSettingsClickListener(this));

        addressImage = scrollView.findViewById(R.id.http_server_fragment_address_image);

        ipAddressLabel = scrollView.findViewById(R.id.http_server_fragment_ip_address_label);

        instructionLabel = scrollView.findViewById(R.id.http_server_fragment_instruction_label);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.http_server_fragment_instruction_bgcolor, typedValue, true);
        instructionLabel.setArrowBoxColor(ResourcesCompat.getColor(getResources(), typedValue.resourceId,
                getActivity().getTheme()));

        // This flag picks between the two colour sets used in every thumb and track drawing below.
        final boolean isDesigningWithMarkdown = ThemeHelper.isLightTheme(getActivity());

        serverSwitch = scrollView.findViewById(R.id.http_server_fragment_server_switch);
        // Create custom thumb for server switch
        Bitmap thumbOffBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(thumbOffBitmap);
        RectF rectF = new RectF();
        rectF.set(arcInset, arcInset, iconSize - arcInset, iconSize - arcInset);
        paint.setColor(isDesigningWithMarkdown ? 0xFFA0BED6 : 0xFFFFD75D);
        canvas.drawArc(rectF, 180, 180, true, paint);
        paint.setColor(isDesigningWithMarkdown ? 0xFF6287A4 : 0xFFCD991F);
        canvas.drawArc(rectF, 0, 180, true, paint);
        rectF.set(arcInset, arcInset + arcOffset, iconSize - arcInset, iconSize - arcInset - arcOffset);
        paint.setColor(isDesigningWithMarkdown ? 0xFF87A9C9 : 0xFFF8C92F);
        // Using half the width and half the height as radii rounds the rectangle fully, making an
        // ellipse slightly flatter than the arcs behind it.
        canvas.drawRoundRect(rectF, rectF.width() / 2.0f, rectF.height() / 2.0f, paint);
        paint.setColor(isDesigningWithMarkdown ? 0xFF577594 : 0xFFFFAB00);
        // iconSize / 2 uses integer division, so an odd pixel size puts the dot half a pixel off
        // centre, for example 147 / 2 = 73.
        canvas.drawCircle(iconSize / 2, iconSize / 2, DensityUtils.dpToPx(2), paint);
        // Off

        BitmapDrawable thumbOff = new BitmapDrawable(getResources(), thumbOffBitmap);

        // The on thumb repeats the off thumb's geometry with different colours, reusing the same
        // Paint and resetting rectF.
        Bitmap thumbOnBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(thumbOnBitmap);
        rectF.set(arcInset, arcInset, iconSize - arcInset, iconSize - arcInset);
        paint.setColor(isDesigningWithMarkdown ? 0xFF6BB1F5 : 0xFFFFD75D);
        canvas.drawArc(rectF, 180, 180, true, paint);
        paint.setColor(isDesigningWithMarkdown ? 0xFF1A79C4 : 0xFFCD991F);
        canvas.drawArc(rectF, 0, 180, true, paint);
        rectF.set(arcInset, arcInset + arcOffset, iconSize - arcInset, iconSize - arcInset - arcOffset);
        paint.setColor(isDesigningWithMarkdown ? 0xFF4498F2 : 0xFFF8C92F);
        canvas.drawRoundRect(rectF, rectF.width() / 2.0f, rectF.height() / 2.0f, paint);
        paint.setColor(isDesigningWithMarkdown ? 0xFFE6F4FF : 0xFFFFFFFF);
        canvas.drawCircle(iconSize / 2, iconSize / 2, DensityUtils.dpToPx(2), paint);
        // On

        BitmapDrawable thumbOn = new BitmapDrawable(getResources(), thumbOnBitmap);
        StateListDrawable thumbDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the checked entry must come
        // before the empty catch-all or the on thumb would never show.
        thumbDrawable.addState(new int[]{android.R.attr.state_checked}, thumbOn);
        thumbDrawable.addState(new int[]{}, thumbOff);
        serverSwitch.setThumbDrawable(thumbDrawable);


        // Create custom track for server switch
        final GradientDrawable offGradientLayer = new GradientDrawable();
        offGradientLayer.setShape(GradientDrawable.RECTANGLE);
        offGradientLayer.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        if (isDesigningWithMarkdown) {
            offGradientLayer.setColors(new int[]{0xFFB5B5B5, 0xFFFFFFFF});
        } else {
            offGradientLayer.setColors(new int[]{0xFF101010, 0xFF424242});
        }
        final float arcRadius = DensityUtils.dpToPx(36);
        offGradientLayer.setCornerRadii(new float[]{arcRadius, arcRadius, arcRadius, arcRadius,
                arcRadius, arcRadius, arcRadius, arcRadius});
        final GradientDrawable offFillLayer = new GradientDrawable();
        offFillLayer.setShape(GradientDrawable.RECTANGLE);
        offFillLayer.setColor(isDesigningWithMarkdown ? 0xFFC4C4C4 : 0xFF242424);
        offFillLayer.setCornerRadii(new float[]{arcRadius, arcRadius, arcRadius, arcRadius,
                arcRadius, arcRadius, arcRadius, arcRadius});
        final LayerDrawable trackOffDrawable = new LayerDrawable(new Drawable[]{offGradientLayer, offFillLayer});
        trackOffDrawable.setLayerInset(1, 0, DensityUtils.dpToPx(2), 0, DensityUtils.dpToPx(2));

        // The on track is the same as the off track except for the fill colour.
        final GradientDrawable onGradientLayer = new GradientDrawable();
        onGradientLayer.setShape(GradientDrawable.RECTANGLE);
        onGradientLayer.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        if (isDesigningWithMarkdown) {
            onGradientLayer.setColors(new int[]{0xFFB5B5B5, 0xFFFFFFFF});
        } else {
            onGradientLayer.setColors(new int[]{0xFF101010, 0xFF424242});
        }
        onGradientLayer.setCornerRadii(new float[]{arcRadius, arcRadius, arcRadius, arcRadius,
                arcRadius, arcRadius, arcRadius, arcRadius});
        final GradientDrawable onFillLayer = new GradientDrawable();
        onFillLayer.setShape(GradientDrawable.RECTANGLE);
        onFillLayer.setColor(isDesigningWithMarkdown ? 0xFF8AEFA2 : 0xFF4888A5);
        onFillLayer.setCornerRadii(new float[]{arcRadius, arcRadius, arcRadius, arcRadius,
                arcRadius, arcRadius, arcRadius, arcRadius});
        final LayerDrawable trackOnDrawable = new LayerDrawable(new Drawable[]{onGradientLayer, onFillLayer});
        trackOnDrawable.setLayerInset(1, 0, DensityUtils.dpToPx(2), 0, DensityUtils.dpToPx(2));

        StateListDrawable trackDrawable = new StateListDrawable();
        trackDrawable.addState(new int[]{android.R.attr.state_checked}, trackOnDrawable);
        trackDrawable.addState(new int[]{}, trackOffDrawable);
        serverSwitch.setTrackDrawable(trackDrawable);
        serverSwitch.setOnCheckedChangeListener(serverSwitchListener);

        offLabel = scrollView.findViewById(R.id.http_server_fragment_off_label);

        onLabel = scrollView.findViewById(R.id.http_server_fragment_on_label);

        settingContainer = scrollView.findViewById(R.id.http_server_fragment_setting_container);
        // Require Auth
        final boolean disableSecurity = PcftActivity.getSharedPrefs()
                .getBoolean("disable_security", false);

        connectionsSwitch = scrollView.findViewById(R.id.http_server_fragment_connections_setting_switch);
        connectionsSwitch.setChecked(disableSecurity);
        connectionsSwitch.setOnCheckedChangeListener(new SecurityToggleListener(this));
        if (connectionsSwitch != null) {
            // post runs the expander on a later pass of the UI thread, after this method has
            // returned the inflated view.
            connectionsSwitch.post(new TouchAreaExpander(this));
        }

        noNetworkImage = scrollView.findViewById(R.id.http_server_fragment_no_network_image);

        noNetworkLabel = scrollView.findViewById(R.id.http_server_fragment_no_network_label);

        wifiButton = scrollView.findViewById(R.id.http_server_fragment_wifi_button);
        wifiButton.setOnClickListener(new WifiSettingsButtonListener(this));

        sdCardRow = scrollView.findViewById(R.id.http_server_fragment_sd_card_row);
        sdPermButton = scrollView.findViewById(R.id.http_server_fragment_sd_perm_btn);
        sdPermButton.setOnClickListener(new SafPermissionClickListener(this));

        // The address row is forced left-to-right, so the URL with its IP and port keeps its order
        // in right-to-left locales.
        ViewCompat.setLayoutDirection(scrollView.findViewById(R.id.http_server_fragment_ip_address_label_container),
                ViewCompat.LAYOUT_DIRECTION_LTR);

        // Detect SD cards
        for (String dir : StorageVolumeManager.scanVolumePaths()) {
            final Uri sdCard = Uri.fromFile(new File(dir));
            if (!StorageVolumeManager.isPathRemovable(dir))
                continue;
            final SafStatus status = SafFiles.getProtectionStatus(sdCard);
            if (status != SafStatus.NOT_PROTECTED)
                continue;
            // Switching on ordinal() ties each case to the declaration order of the status enum
            // that resolveStatus returns.
            switch (SafFiles.resolveStatus(sdCard, null).ordinal()) {
                case 0:
                    sdCardState = 1;
                    sdCardDetected = true;
                    break;
                case 1:
                    sdCardState = 1;
                    sdCardUri = sdCard;
                    break;
                case 2:
                case 3:
                    sdCardState = 4;
                    break;
                case 4:
                    // This should have matched status != NOT_PROTECTED
                    Debug.check(false);
                    break;
            }
        }

        // The animators are built when one of the first three is missing or when they still target
        // views from an earlier view creation of this instance.
        if (showIconAnimator == null || showIpAnimator == null || showInstructionAnimator == null
                || showIconAnimator.getTarget() != addressImage) {
            // Initialize animators for views when states change
            showIconAnimator = ObjectAnimator.ofFloat(addressImage, "alpha", 0f, 1f);
            showIconAnimator.setDuration(300);
            showIpAnimator = ObjectAnimator.ofFloat(ipAddressLabel, "alpha", 0f, 1f);
            showIpAnimator.setDuration(300);
            PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
            PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
            showInstructionAnimator = ObjectAnimator.ofPropertyValuesHolder(instructionLabel,
                    holderAlpha, holderScaleX, holderScaleY);
            showInstructionAnimator.setDuration(300);
            showInstructionAnimator.setInterpolator(new FastOutSlowInInterpolator());
            showInstructionAnimator.addListener(new ShowViewAnimatorListener(this));
            hideInstructionAnimator = ObjectAnimator.ofFloat(instructionLabel, "alpha", 1f, 0f);
            hideInstructionAnimator.setDuration(300);
            hideInstructionAnimator.setInterpolator(new FastOutSlowInInterpolator());
        }

        // The saved state 2 is restored only when the fresh scan left state 4, so a new scan
        // result of 1 takes precedence over the saved value.
        if (savedInstanceState != null) {
            viewsShown = savedInstanceState.getBoolean("views_shown");
            if (sdCardState == 4) {
                final int saved = savedInstanceState.getInt("sd_card_row_state");
                if (saved == 2) {
                    // Restore the granted state saved after the permission request
                    sdCardState = 2;
                }
            }
        }

        // Runs right away so the first drawing reflects the current network before the receivers
        // in onResume start listening.
        refreshNetworkState();

        return scrollView;
    }

    @Override
    public void onPause() {
        if (!VersionCompatibilityUtils.isHitevisionPremium()) {
            // The connectivity receiver is only registered when not on HiteVision
            getContext().unregisterReceiver(connectivityReceiver);
        }
        // The server-state receiver is registered on every resume, so it is always unregistered
        // here.
        getContext().unregisterReceiver(serverStateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show PCFT app bar
        ((PcftActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        View innerActionBar = getActivity().findViewById(R.id.inner_action_bar);
        if (innerActionBar != null) {
            innerActionBar.bringToFront();
        }

        if (getActivity() != null && VersionCompatibilityUtils.isHitevisionPremium()) {
            // On HiteVision premium devices, this fragment is passed as the StateListener to a
            // Receiver that observes the activity lifecycle, in place of the connectivity
            // broadcast.
            getActivity().getLifecycle().addObserver(new HiteVisionUtils.Receiver(this));
        } else {
            getContext().registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // This broadcast re-renders views from the current server state without re-reading the
        // network.
        // The app's own broadcast: on API 34+ a receiver for it must say it is not exported.
        IntentFilter serverStateFilter = new IntentFilter("com.fenlerel.action_server_state_changed");
        if (android.os.Build.VERSION.SDK_INT >= 33)
            getContext().registerReceiver(serverStateReceiver, serverStateFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
        else
            getContext().registerReceiver(serverStateReceiver, serverStateFilter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreateView, but only a saved SD state of 2 is ever
        // restored.
        outState.putBoolean("views_shown", viewsShown);
        outState.putInt("sd_card_row_state", sdCardState);
    }
}
