/*
 * Lists nearby hosts for the viewer side and starts pairing under "viewer_" plus the logged-in
 * user's name as soon as its view exists. The scan button stops the local server and pairs again.
 * Its enabled state and tint follow Wi-Fi connectivity through a receiver registered only while
 * the fragment is resumed. Tapping a host's view sends that host a disconnect notice through the
 * activity.
 */
package com.fenlerel.screensharing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.android.ui.ScatteredView;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.login.LoginManager2;

import java.net.InetAddress;

public class ViewerFragment extends NearbyConnectionsFragment implements View.OnClickListener
{

  /**
   * Uses a gray tint when disabled and the viewer color otherwise.
   */
  private static void updateScanButton(AppCompatButton scanButton, boolean enabled)
  {
    int viewColor = VersionCompatibilityUtils.get().getColor(R.color.screen_sharing_viewer_button);
    int buttonColor = enabled ? viewColor : VersionCompatibilityUtils.get().getColor(android.R.color.darker_gray);
    scanButton.setEnabled(enabled);
    scanButton.setSupportBackgroundTintList(ScreenSharingFragment.buildTintList(buttonColor));
  }

  private final class ViewerConnectivityReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      View v = getView();
      if (v != null)
      {
        AppCompatButton b = (AppCompatButton) v.findViewById(R.id.button_scan);
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Enabled only while the active network is Wi-Fi.
        updateScanButton(b, (networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI));
      }
    }
  }

  private ViewerConnectivityReceiver connectivityReceiver = new ViewerConnectivityReceiver();

  @Override
  protected final int getLayoutId()
  {
    return R.layout.nearby_hosts;
  }

  @Override
  protected final void addEndpointView(ScatteredView view, View v)
  {
    view.addView(v);
    // Each endpoint view carries its Endpoint as its tag; the click handler uses the address read
    // here.
    final Endpoint endpoint = (Endpoint)v.getTag();
    final InetAddress address = endpoint.address;
    v.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        ScreenSharingActivity activity = (ScreenSharingActivity) getActivity();
        // The notice is skipped once the fragment is detached.
        if (activity != null)
          ScreenSharingActivity.sendDisconnectNotice(address);
      }
    });
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.button_scan:
        // The local server is stopped before pairing anew.
        ScreenSharingActivity.stopServer();
        joinAsViewer();
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.viewer_fragment, container, false);
    AppCompatButton scanButton = (AppCompatButton) root.findViewById(R.id.button_scan);
    scanButton.setOnClickListener(this);
    // Starts enabled; the receiver corrects it after a connectivity broadcast.
    updateScanButton(scanButton, true);
    return root;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    getActivity().unregisterReceiver(connectivityReceiver);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Must stay paired with unregisterReceiver in onPause.
    getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  private void joinAsViewer()
  {
    // A peer's ScreenSharingConnectionManager with viewerMode true strips this prefix in onPaired
    // and keeps the rest as the display name.
    String userId = LoginManager2.getLogin(getContext()).getUserName();
    ((ScreenSharingActivity) getActivity()).startPairing("viewer_" + userId);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Pairing starts automatically once the view exists, before any tap on scan.
    joinAsViewer();
  }
}
