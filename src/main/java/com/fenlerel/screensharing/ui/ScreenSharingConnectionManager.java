/*
 * Keeps the screen-sharing peer registry and reacts to ConnectionManager callbacks through one
 * lazily created instance. When a peer pairs, it is admitted only if its announced name carries
 * the expected role prefix; it is then recorded by address and ConnectionManager is asked to
 * connect to it. Once connected, each side sends its user picture. Incoming messages are
 * dispatched by type: 1 is a viewing request or its one-byte answer, 2 is a picture, and 3 is a
 * host's disconnect notice. activityRef must be assigned before callbacks arrive, because they
 * dereference it without a null check.
 */
package com.fenlerel.screensharing.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenlerel.filemano.R;
import com.fenlerel.screensharing.impl.ConnectionManager;
import com.fenlerel.screensharing.impl.ServerService;
import com.fenlerel.screensharing.ui.NearbyConnectionsFragment.Endpoint;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ScreenSharingConnectionManager implements ConnectionManager.ConnectionListener
{
  /**
   * When true, onPaired expects peer names starting with "viewer_", otherwise "host_"; it also
   * decides whether a paired peer is offered to the activity's list.
   */
  boolean viewerMode;
  private static ScreenSharingConnectionManager instance = null;
  WeakReference<ScreenSharingActivity> activityRef;
  /**
   * Static, so entries outlive any one activity; an address maps to at most one endpoint, and
   * re-pairing the same address replaces it.
   */
  private static Map<InetAddress, Endpoint> endpointsByAddress = new HashMap<InetAddress, NearbyConnectionsFragment.Endpoint>();
  /**
   * Peers currently allowed to watch; its size caps a host at five viewers.
   */
  List<Endpoint> connectedEndpoints = new ArrayList<NearbyConnectionsFragment.Endpoint>(5);

  private ScreenSharingConnectionManager()
  {
    return;
  }

  /**
   * Created on the first call; the same object is returned afterwards.
   */
  static ScreenSharingConnectionManager getInstance()
  {
    if (instance == null)
      instance = new ScreenSharingConnectionManager();
    return instance;
  }

  /**
   * The endpoint joins connectedEndpoints only when viewer is true and the activity accepts it,
   * but the address map is updated in every case.
   */
  private void register(Endpoint endpoint, boolean viewer)
  {
    ScreenSharingActivity activity = activityRef.get();
    if (activity != null)
    {
      if (viewer && activity.addEndpoint(endpoint))
        connectedEndpoints.add(endpoint);
    }
    endpointsByAddress.put(endpoint.address, endpoint);
  }

  @Override
  public final void onDisconnected(InetAddress address)
  {
    if (address != null)
    {
      removeEndpoint(address);
      address.getHostAddress();
    }
    else
    {
      // The keys are copied first because removeEndpoint deletes from the map, which would break
      // iteration over its live key set.
      Iterator<InetAddress> iter = new HashSet<InetAddress>(endpointsByAddress.keySet()).iterator();
      while (iter.hasNext())
        removeEndpoint(iter.next());
    }
  }

  @Override
  public final void onMessage(InetAddress source, int type, ByteBuffer payload)
  {
    Endpoint endpoint = endpointsByAddress.get(source);
    ScreenSharingActivity activity = activityRef.get();
    // Messages from unknown addresses, or arriving after the activity is gone, are dropped.
    if (activity != null && endpoint != null)
    {
      new StringBuilder("Message from ").append(source.getHostAddress()).append("\n").append(type);
      switch (type)
      {
        // connection request when hosting, the host's one-byte answer when viewing
        case 1:
          if (activity.hosting)
          {
            // A peer already in the list is accepted again even when the list is full; with five
            // connected, a sixth new peer gets 0.
            boolean accept = (connectedEndpoints.size() < 5) || connectedEndpoints.contains(endpoint);
            if (accept)
            {
              ServerService.addViewer(source);
              register(endpoint, true);
            }
            // The answer is a single byte, 1 for accepted and 0 for refused, sent back under type
            // 1.
            ByteBuffer response = ByteBuffer.wrap(new byte[]{(byte) (accept ? 1 : 0)});
            ConnectionManager.getInstance().send(source, 1, response);
          }
          else
          {
            boolean granted = payload.get() == 1;
            // Skipping when VideoViewerFragment is already shown keeps duplicate grants from
            // stacking viewers on the back stack.
            if (granted && !(activity.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof VideoViewerFragment))
            {
              Bundle args = new Bundle();
              // VideoViewerFragment reads the host address back under this key in onCreateView.
              args.putSerializable("com.fenlerel.screensharing.hostAddress", source);
              Fragment f = new VideoViewerFragment();
              f.setArguments(args);

              FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
              t.addToBackStack(null);
              t.replace(R.id.content_container, f);
              t.commit();

            }
          }
          break;
        case 3:
          activity.onDisconnectedByHost(source, false);
          break;
        // the peer's picture
        case 2:
          // Decodes the whole backing array, which holds the PNG bytes the peer's onConnected
          // sent; BitmapFactory returns null if they can't be decoded.
          byte[] jpeg = payload.array();
          endpoint.picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
          endpoint.picture = endpoint.picture;
          Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
          if (f instanceof NearbyConnectionsFragment)
            ((NearbyConnectionsFragment)f).refreshEndpointViews();
          break;
      }
    }
  }

  @Override
  public final void onPaired(InetAddress address, String name)
  {
    String prefix = (viewerMode ? "viewer_" : "host_");
    if (name.startsWith(prefix))
    {
      Endpoint endpoint = new Endpoint();
      // The address string doubles as the id that removeEndpoint later passes on to drop the
      // peer's view.
      endpoint.endpointId = address.getHostAddress();
      endpoint.address = address;
      // Strips the role prefix, so with viewerMode false the name "host_tablet" is stored as
      // "tablet".
      endpoint.endpointName = name.substring(prefix.length());

      // With viewerMode false the peer is offered to the activity's list; otherwise it is only
      // recorded by address.
      register(endpoint, !viewerMode);

      ConnectionManager.getInstance().connect(address);
      new StringBuilder("paired: ").append(endpoint.endpointName).append(" ").append(endpoint.endpointId);
    }
    else
      new StringBuilder().append(name).append("tried to pair ").append(viewerMode);
  }

  @Override
  public final void onConnected(InetAddress address)
  {
    ScreenSharingActivity activity = activityRef.get();
    if (activity != null)
    {
      Bitmap userPic = ScreenSharingActivity.loadUserPicture(activity);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument of 100 has no effect; the peer decodes these
      // bytes in its type 2 handler.
      userPic.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos);
      ByteBuffer message = ByteBuffer.wrap(baos.toByteArray());
      ConnectionManager.getInstance().send(address, 2, message);
      new StringBuilder().append(address.getHostAddress()).append(" connected");
    }
  }

  public final Endpoint removeEndpoint(InetAddress address)
  {
    // Returns null for an unknown address, in which case no view is touched.
    Endpoint endpoint = endpointsByAddress.remove(address);
    connectedEndpoints.remove(endpoint);
    ScreenSharingActivity activity = activityRef.get();
    if (activity != null && endpoint != null)
    {
      if (endpoint != null)
      {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (f instanceof NearbyConnectionsFragment)
          ((NearbyConnectionsFragment)f).removeEndpoint(endpoint.endpointId);
      }
    }
    return endpoint;
  }
}
