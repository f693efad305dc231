/*
 * Shows the screen-sharing start screen, with buttons to share, to view and to open Wi-Fi
 * settings, plus a label naming the current Wi-Fi network. refreshState recomputes which buttons
 * are enabled, and their colors, from the active network and the API level. It runs once while the
 * view is created and again on every connectivity broadcast, which the inner receiver gets only
 * between onResume and onPause. The share button hands off to the activity's hosting start. The
 * view button switches the activity to viewing and pushes ViewerFragment onto the back stack.
 */
package com.fenlerel.screensharing.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.util.ErrorReporter;

public class ScreenSharingFragment extends Fragment implements View.OnClickListener
{
  /**
   * True on API 21 and up.
   */
  private static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  private AppCompatButton shareButton;
  private AppCompatButton viewButton;
  private ImageButton wifiButton;
  private TextView wifiLabel;
  /**
   * Registered in onResume and unregistered in onPause; the two calls must stay paired, or
   * unregisterReceiver throws.
   */
  private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
  /**
   * Shape drawables behind the buttons, recolored together with the button tints.
   */
  private GradientDrawable viewerShadow;
  private GradientDrawable hostShadow;

  /**
   * A single empty state set matches every view state, so the one color applies whether the button
   * is enabled, pressed or disabled.
   */
  public static ColorStateList buildTintList(int color)
  {
    int[][] states = new int[][] {
        new int[0],
    };
    int[] colors = new int[] {
        color,
    };
    ColorStateList tintList = new ColorStateList(states, colors);
    return tintList;
  }

  protected final void refreshState()
  {
    ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    boolean shareEnabled;
    boolean viewEnabled;
    int viewColor = VersionCompatibilityUtils.get().getColor(R.color.screen_sharing_viewer_button);
    int hostColor = VersionCompatibilityUtils.get().getColor(R.color.screen_sharing_host_button);
    int grayColor = VersionCompatibilityUtils.get().getColor(android.R.color.darker_gray);
    // Only a Wi-Fi connection enables the buttons; mobile data or no network leaves both disabled
    // and gray.
    if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI))
    {
      WifiManager manager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = manager.getConnectionInfo();
      Spannable text = new SpannableString(getString(R.string.screen_sharing_wifi_name, wifiInfo.getSSID()));
      // The color runs from two characters before the end of the unformatted string through the
      // end of the formatted text.
      text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.screen_sharing_viewer_button)), getString(R.string.screen_sharing_wifi_name).length() - 2, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      wifiLabel.setText(text);
      viewEnabled = true;
      // At this point hosting also needs API 21, while viewing needs only Wi-Fi.
      shareEnabled = isLollipopOrLater;
    }
    else
    {
      wifiLabel.setText(R.string.screen_sharing_wifi_no_connection);
      shareEnabled = false;
      viewEnabled = false;
      viewColor = grayColor;
      hostColor = grayColor;
    }
    // getView() is still null when this runs from onCreateView, so the requirement labels are
    // handled only on later refreshes.
    View view = getView();
    if (view != null)
    {
      View label = view.findViewById(R.id.sharing_requirements_label);
      // Below API 21 both buttons end up disabled and gray even on Wi-Fi, and their requirement
      // labels show.
      if (Build.VERSION.SDK_INT < 21)
      {
        shareEnabled = false;
        hostColor = grayColor;
        label.setVisibility(View.VISIBLE);
      }
      else
        label.setVisibility(View.GONE);
      label = view.findViewById(R.id.viewing_requirements_label);
      if (Build.VERSION.SDK_INT < 21)
      {
        viewEnabled = false;
        viewColor = grayColor;
        label.setVisibility(View.VISIBLE);
      }
      else
        label.setVisibility(View.GONE);
    }
    shareButton.setEnabled(shareEnabled);
    viewButton.setEnabled(viewEnabled);
    // Tints are set in every case, so a disabled button shows gray and an enabled one its role
    // color.
    viewButton.setSupportBackgroundTintList(buildTintList(viewColor));
    shareButton.setSupportBackgroundTintList(buildTintList(hostColor));

    viewerShadow.setColor(viewColor);
    hostShadow.setColor(hostColor);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.button_wifi:
        try
        {
          // If the settings screen can't be started, this falls back to the pick-network action,
          // and reports -1 if that has no handler either.
          startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
        catch (Throwable e)
        {
          Intent showWifiListIntent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
          if (this != null)
            try
            {
              startActivity(showWifiListIntent);
            }
            catch (ActivityNotFoundException e2)
            {
              ErrorReporter.report(-1);
            }
        }
        break;
      case R.id.button_share:
        {
          ((ScreenSharingActivity)getActivity()).startHosting();
        }
        break;
      case R.id.button_view:
        {
          ScreenSharingActivity activity = (ScreenSharingActivity)getActivity();
          activity.hosting = false;
          // Copies the just-cleared hosting flag, so viewerMode ends up false.
          activity.sharingState.viewerMode = activity.hosting;

          Fragment f = new ViewerFragment();
          // Added to the back stack so that Back returns to this screen.
          activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, f).addToBackStack(null).commit();
        }
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.screen_sharing_fragment, container, false);

    shareButton = (AppCompatButton) root.findViewById(R.id.button_share);
    shareButton.setOnClickListener(this);
    viewButton = (AppCompatButton) root.findViewById(R.id.button_view);
    viewButton.setOnClickListener(this);
    wifiButton = (ImageButton) root.findViewById(R.id.button_wifi);
    wifiButton.setOnClickListener(this);
    wifiLabel = (TextView) root.findViewById(R.id.wifi_label);
    viewerShadow = (GradientDrawable) root.findViewById(R.id.shadow1).getBackground();
    hostShadow = (GradientDrawable) root.findViewById(R.id.shadow2).getBackground();

    // In right-to-left layouts the share icon goes on the right side of the text.
    boolean isRTL = VersionCompatibilityUtils.get().getLayoutDirection(getResources().getConfiguration()) == View.LAYOUT_DIRECTION_RTL;
    Drawable d = AppCompatResources.getDrawable(getContext(), R.drawable.ic_scrn_share);
    // SRC_IN keeps the icon's shape but paints it white.
    d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    if (isRTL)
      shareButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    else
      shareButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

    refreshState();
    // Set here because refreshState cannot reach this label before the view is returned.
    View requirementsLabel = root.findViewById(R.id.sharing_requirements_label);
    if (isLollipopOrLater)
      requirementsLabel.setVisibility(View.GONE);
    else
      requirementsLabel.setVisibility(View.VISIBLE);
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
    getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  private final class ConnectivityReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // Each connectivity change reruns the full recomputation.
      refreshState();
    }
  }
}
