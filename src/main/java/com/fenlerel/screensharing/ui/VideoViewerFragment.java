/*
 * Plays a host's shared screen on a SurfaceView whose holder callback is built from the host
 * address passed in the arguments. While attached it keeps the screen on and hides the action bar,
 * and it undoes both on detach. From view creation to view destruction it runs fullscreen, then
 * restores the saved system UI flags. The stream reports back through ViewerListener: the loading
 * overlay stays up until the stream starts, resizes refit the surface, and readiness is forwarded
 * to the activity.
 */
package com.fenlerel.screensharing.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenlerel.filemano.R;
import com.fenlerel.screensharing.impl.SurfaceCallback;
import com.fenlerel.screensharing.impl.ViewerListener;

import java.net.InetAddress;

public class VideoViewerFragment extends Fragment implements View.OnClickListener, ViewerListener
{
  /**
   * System UI flags saved before going fullscreen and restored in onDestroyView.
   */
  private int savedUiVisibility = 0;
  private boolean fullscreen = true;

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void setFullscreen(boolean toSet)
  {
    // The layout flags stay set in both modes, so content size doesn't change when the bars appear
    // or hide; only the hide flags toggle.
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    if (toSet)
      uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    fullscreen  = toSet;
  }

  private void setOverlayVisible(boolean toSet)
  {
    View v = getView();
    if (v != null)
      v.findViewById(R.id.overlay).setVisibility(toSet ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public final void onStreamStarted()
  {
    setOverlayVisible(false);
  }

  @Override
  public final void onResize(int width, int height)
  {
    View outView = getView();
    // Both views must exist, so this has to run while the view is attached.
    View sv = getView().findViewById(R.id.surface);
    float availableWidth = outView.getWidth();
    float availableHeight = outView.getHeight();
    boolean portrait = height >= width;
    int requestedOrientation = portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    int requestedConfiguration = portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    float scaleX, scaleY;
    if (requestedConfiguration != getResources().getConfiguration().orientation)
    {
      // the view's sides swap once the new orientation takes effect
      getActivity().setRequestedOrientation(requestedOrientation);
      scaleX = availableHeight / width;
      scaleY = availableWidth / height;
    }
    else
    {
      scaleX = availableWidth / width;
      scaleY = availableHeight / height;
    }

    // The smaller factor fits the stream inside the view and keeps its aspect ratio. A 1280x720
    // stream in a 1080x1794 portrait view requests landscape and gives scaleX 1794/1280≈1.40 and
    // scaleY 1080/720=1.5, so the surface becomes 1794x1009.
    float scale = Math.min(scaleX, scaleY);
    ViewGroup.LayoutParams sourceLayoutParams = sv.getLayoutParams();
    sourceLayoutParams.width = (int)(scale * width);
    sourceLayoutParams.height = (int)(scale * height);
    sv.setLayoutParams(sourceLayoutParams);
  }

  @Override
  public final void onReady(boolean success)
  {
    ScreenSharingActivity activity = (ScreenSharingActivity) getActivity();
    if (activity != null)
      activity.onDisconnectedByHost(null, success);
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
    if (ab != null)
      ab.hide();
  }

  @Override
  public void onClick(View v)
  {
    // A tap on the surface toggles between fullscreen and visible bars.
    setFullscreen(!fullscreen);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.video_fragment, container, false);
    SurfaceView sv = (SurfaceView) root.findViewById(R.id.surface);
    // The key is written by ScreenSharingConnectionManager when a viewing request is granted.
    InetAddress address = (InetAddress) getArguments().getSerializable("com.fenlerel.screensharing.hostAddress");

    sv.getHolder().addCallback(new SurfaceCallback(address, this));

    sv.setClickable(true);
    sv.setOnClickListener(this);

    // Saved before setFullscreen changes the flags.
    savedUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
    setFullscreen(true);

    return root;
  }

  @Override
  public void onDestroyView()
  {
    getActivity().getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
    super.onDestroyView();
  }

  @Override
  public void onDetach()
  {
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
    if (ab != null)
      ab.show();
    super.onDetach();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // The overlay shows until onStreamStarted hides it.
    setOverlayVisible(true);
  }
}
