/*
 * Shows the host's list of screen-sharing viewers. It keeps the list at five entries by filling
 * empty spots with placeholder endpoints whose ids share the prefix
 * "com.fenlerel.fileman.empty_endpoint_". The base class holds the views and the id map. This
 * class overrides addEndpoint and removeEndpoint so that each real viewer takes a placeholder's
 * spot, and leaving frees that spot again. Placeholders are added after view state is restored,
 * and then the activity replays the viewers that are already connected. Tapping a real viewer
 * offers a disconnect action that goes through the activity and the server service.
 */
package com.fenlerel.screensharing.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.ay;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.android.ui.ScatteredView;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.office.analytics.Analytics;
import com.fenlerel.screensharing.impl.ServerService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class HostFragment extends NearbyConnectionsFragment implements View.OnClickListener
{
    /**
     * Placeholders P0..P4, built once in onCreate and reused whenever the view is recreated. Their
     * index order decides which one is removed when a viewer joins and which one is re-added when
     * a viewer leaves.
     */
    private final Endpoint[] endpoints = new Endpoint[5];

    @Override
    protected final int getLayoutId()
    {
        // The base class inflates this layout in onViewCreated and casts the result to
        // ScatteredView, so the root of this layout must be one.
        return R.layout.nearby_viewers;
    }

    @Override
    protected final void addEndpointView(final ScatteredView endpointsView, final View newEndpointView)
    {
        // The base addEndpoint sets the tag before it calls this method, so the tag is always an
        // Endpoint here.
        final Endpoint endpoint = (Endpoint)newEndpointView.getTag();
        final String endpointId = endpoint.endpointId;
        // Captured for the disconnect callback below. Placeholders have no address, but they never
        // get that callback.
        final InetAddress address = endpoint.address;

        if (!endpointId.startsWith("com.fenlerel.fileman.empty_endpoint_"))
        {
            // Collects the child indices of the placeholder views currently shown, so the new
            // viewer can take the spot of one of them.
            final List<Integer> emptyEndpoints = new ArrayList<>();
            for (int i = 0; i < endpointsView.getChildCount(); i++)
            {
                final View endpointView = endpointsView.getChildAt(i);
                final Endpoint e = (Endpoint)endpointView.getTag();
                if (e.endpointId.startsWith("com.fenlerel.fileman.empty_endpoint_"))
                    emptyEndpoints.add(i);
            }
            final Random random = new Random();
            // The position is the child index of a randomly chosen placeholder. With none it is
            // appended.
            final int index = emptyEndpoints.isEmpty() ? endpointsView.getChildCount() : emptyEndpoints.get(random.nextInt(emptyEndpoints.size()));
            // Example: children are [P0,P1,P2,P3,P4] and the random pick is 2. This gives
            // [P0,P1,R,P2,P3,P4]. The addEndpoint override then removes P4, the highest
            // placeholder, so R keeps the picked slot even when a different placeholder goes.
            endpointsView.addView(newEndpointView, index);
            newEndpointView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final ScreenSharingActivity activity = (ScreenSharingActivity)getActivity();
                    if (activity != null)
                    {
                        ay popupMenu = new ay(activity, newEndpointView);
                        popupMenu.a.add(R.string.wifi_direct_disconnect);
                        popupMenu.c = new ay.a()
                        {
                            @Override
                            public boolean a()
                            {
                                // Stops the viewer at the captured address and drops it from the
                                // shared state. Only when the shared state knew the viewer is it
                                // also removed from the server's viewer list.
                                ScreenSharingActivity.stopClient(address);
                                Endpoint endpoint = activity.sharingState.removeEndpoint(address);
                                if (endpoint != null)
                                    ServerService.removeViewer(endpoint.address);

                                Analytics.createEvent("Screen Sharing - Disconnected by Host").addParam("Disconnected by host", "").send();
                                return true;
                            }
                        };
                        popupMenu.b.a();
                    }
                }
            });
        }
        else
        {
            // Placeholders go at the end, so after a restore they appear in their index order.
            endpointsView.addView(newEndpointView);
        }
    }

    @Override
    public final void removeEndpoint(String endpointId)
    {
        // The super call runs first so that the removed id is already gone from endpointsById when
        // the placeholders are checked below.
        super.removeEndpoint(endpointId);
        if (!endpointId.startsWith("com.fenlerel.fileman.empty_endpoint_"))
        {
            final Set<String> connectedViewerIds = endpointsById.keySet();
            // Re-adds the lowest-index placeholder that is not shown. Example: viewers replaced P4
            // and P3, and one leaves. P0 through P2 are present, so P3 comes back.
            for (Endpoint e : endpoints)
            {
                if (!connectedViewerIds.contains(e.endpointId))
                {
                    // Goes through the override, but a placeholder id skips the swap there, so the
                    // two overrides never call each other in a loop.
                    addEndpoint(e);
                    break;
                }
            }
        }
    }

    @Override
    public final boolean addEndpoint(Endpoint endpoint)
    {
        // A duplicate returns false from the base class, so no placeholder is removed for it.
        final boolean added = super.addEndpoint(endpoint);
        if (!endpoint.endpointId.startsWith("com.fenlerel.fileman.empty_endpoint_") && added)
        {
            final Set<String> connectedViewerIds = endpointsById.keySet();
            // Scans from the highest index and removes the first placeholder still shown. Viewers
            // therefore use up P4 first, then P3, and so on. With no placeholder left, the list
            // simply grows.
            for (int i = endpoints.length-1; i >= 0; i--)
            {
                final Endpoint e = endpoints[i];
                final String eId = e.endpointId;
                if (connectedViewerIds.contains(eId))
                {
                    // This calls the override, which does not re-add anything because the id is a
                    // placeholder's.
                    removeEndpoint(eId);
                    break;
                }
            }
        }
        return added;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.button_stop)
        {
            ScreenSharingActivity activity = (ScreenSharingActivity)getActivity();
            activity.stopScreenSharing();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This runs once for each fragment instance, not for each view. Every placeholder gets the
        // same label and its own decoded copy of the default user picture.
        for (int i = 0; i < endpoints.length; i++)
        {
            final Endpoint fakeEndpoint = new Endpoint();
            fakeEndpoint.endpointName = getString(R.string.trash_empty);
            fakeEndpoint.endpointId = "com.fenlerel.fileman.empty_endpoint_" + i;
            fakeEndpoint.picture = BitmapFactory.decodeResource(getResources(), R.drawable.connect_user_pic);
            endpoints[i] = fakeEndpoint;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.host_fragment, container, false);
        AppCompatButton stopButton = (AppCompatButton)view.findViewById(R.id.button_stop);
        stopButton.setOnClickListener(this);
        stopButton.setSupportBackgroundTintList(ScreenSharingFragment.buildTintList(VersionCompatibilityUtils.getInstance().getColor(R.color.screen_sharing_host_button)));
        return view;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Tells the server service that this host screen is no longer in front.
        ServerService.markDisconnected();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        // This runs after the base onViewCreated, so endpointsView already exists. Placeholders go
        // in first; startHost then replays the connected viewers through the activity, and each
        // one replaces a placeholder. The host service name is "host_" followed by the signed-in
        // email.
        super.onViewStateRestored(savedInstanceState);
        // Add fake viewers
        for (Endpoint e : endpoints)
            super.addEndpoint(e);

        // Start host
        String userMail = LoginManager2.getLogin(getContext()).getEmail2();
        final ScreenSharingActivity activity = ((ScreenSharingActivity)getActivity());
        activity.startHost("host_" + userMail);
    }
}
