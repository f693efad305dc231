/*
 * Base fragment for the nearby-device screens. It draws a pulsing wave animation around the user's
 * avatar and lists the endpoints in a ScatteredView, whose layout the subclass supplies.
 * addEndpoint inflates a tagged view for each new endpoint id, records it in endpointsById, and
 * hands the view to the subclass to place. removeEndpoint clears both the map entry and the view.
 * Wave pulses are chains of posted runnables; a generation counter makes older chains stop when
 * the animation restarts, and the active flag hides the waves once the view is gone.
 */
package com.fenlerel.screensharing.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.ScatteredView;
import com.fenlerel.filemano.R;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public abstract class NearbyConnectionsFragment extends Fragment implements View.OnLayoutChangeListener
{
    /**
     * Created in onViewCreated. addEndpoint, removeEndpoint and refreshEndpointViews all use it,
     * so they must not run before the view exists.
     */
    private ScatteredView endpointsView;

    /**
     * Cleared when the view is destroyed or the fragment detaches, which ends each wave chain at
     * its next run. startWaveAnimation sets it again.
     */
    protected boolean active = true;
    /**
     * Bumped on every restart. A WaveRunnable whose captured value no longer matches returns at
     * once, so only the newest set of chains runs.
     */
    private int waveGeneration;
    /**
     * Maps endpointId to the endpoint for every view added through addEndpoint. Subclasses read
     * its keys to see which endpoints are shown.
     */
    Map<String, Endpoint> endpointsById = new HashMap<>();

    protected abstract int getLayoutId();
    /**
     * Must insert newEndpointView into endpointsView. The caller has already tagged it and set its
     * name, and it invalidates the container afterwards.
     */
    protected abstract void addEndpointView(ScatteredView endpointsView, View newEndpointView);

    /**
     * The map entry and the first child view with a matching id are both removed. An unknown id
     * changes nothing.
     */
    public void removeEndpoint(String endpointId)
    {
        endpointsById.remove(endpointId);
        for (int i = 0; i < endpointsView.getChildCount(); i++)
        {
            final Object tag = endpointsView.getChildAt(i).getTag();
            if (tag != null && tag instanceof Endpoint && ((Endpoint)tag).endpointId.equals(endpointId))
            {
                endpointsView.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Returns false without adding anything when a child already carries the same endpointId.
     * Otherwise it records the endpoint, inflates and tags a view, and lets the subclass place it.
     */
    public boolean addEndpoint(final Endpoint endpoint)
    {
        boolean alreadyPresent = false;

        for (int i = 0; i < endpointsView.getChildCount(); i++)
        {
            final Object tag = endpointsView.getChildAt(i).getTag();
            if (tag instanceof Endpoint && ((Endpoint)tag).endpointId.equals(endpoint.endpointId))
            {
                alreadyPresent = true;
            }
        }

        if (alreadyPresent)
        {
            // A repeated id is treated as an update: every view's picture and name are reloaded
            // from its tag.
            refreshEndpointViews();
            return false;
        }

        endpointsById.put(endpoint.endpointId, endpoint);
        final View newEndpointView = LayoutInflater.from(getActivity()).inflate(R.layout.nearby_endpoint, endpointsView, false);
        newEndpointView.setTag(endpoint);
        final TextView endpointName = (TextView)newEndpointView.findViewById(R.id.endpoint_name);
        // Only the name is set here. The picture is copied only by refreshEndpointViews.
        endpointName.setText(endpoint.endpointName);
        addEndpointView(endpointsView, newEndpointView);
        endpointsView.invalidate();
        return true;
    }

    /**
     * Copies the picture and name from each child's Endpoint tag back into its views. Children
     * without an Endpoint tag are skipped.
     */
    public final void refreshEndpointViews()
    {
        for (int i = 0; i < endpointsView.getChildCount(); i++)
        {
            final View endpointView = endpointsView.getChildAt(i);
            final Object viewTag = endpointView.getTag();
            if (viewTag != null && viewTag instanceof Endpoint)
            {
                final Endpoint endpoint = (Endpoint)viewTag;
                final ImageView image = (ImageView)endpointView.findViewById(R.id.endpoint_pic);
                image.setImageBitmap(endpoint.picture);
                final TextView endpointName = (TextView)endpointView.findViewById(R.id.endpoint_name);
                endpointName.setText(endpoint.endpointName);
                endpointView.invalidate();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        active = false;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        active = false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Runs only when the bounds really change. The waves are hidden and reset, then restarted
        // with a new generation.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
        {
            // v is the root view of the fragment. findViewById searches its descendants, so the
            // wave container is found from there as well as from endpoints_layout.
            final ViewGroup root = (ViewGroup)v.findViewById(R.id.waves_container);
            for (int i = 0; i < root.getChildCount(); i++)
            {
                View child = root.getChildAt(i);
                child.clearAnimation();
                child.setVisibility(View.GONE);
            }
            startWaveAnimation((ViewGroup)v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup endpointsLayout = (ViewGroup) view.findViewById(R.id.endpoints_layout);
        // The animation starts before endpointsView exists. Each run brings both the avatar and
        // endpoints_view to the front, so the waves stay behind them.
        startWaveAnimation(endpointsLayout);
        // Restart the wave animation whenever the layout changes
        view.addOnLayoutChangeListener(this);

        final int layoutId = getLayoutId();
        // The parent is passed only for layout parameters. The view is attached to endpointsLayout
        // on the next lines instead.
        endpointsView = (ScatteredView)LayoutInflater.from(getActivity()).inflate(layoutId, (ViewGroup)view, false);
        endpointsView.setUseEndpointIdSeed(true);
        endpointsView.setMinRadius(0);
        endpointsLayout.addView(endpointsView);

        final Bitmap userPicture = ScreenSharingActivity.loadUserPicture(getActivity());
        if (userPicture != null)
        {
            final ImageView userAvatar = (ImageView)view.findViewById(R.id.user_avatar);
            userAvatar.setImageBitmap(userPicture);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Posts one chain per wave at 0, 2000 and 4000 ms. Each chain reposts itself every 6000 ms, so
     * a new pulse starts every two seconds.
     */
    private void startWaveAnimation(ViewGroup v)
    {
        active = true;
        waveGeneration++;
        for (int i = 0; i < 3; i++)
        {
            v.postDelayed(new WaveRunnable(v, i), i * 2000);
        }
    }

    private final class WaveRunnable implements Runnable
    {
        private final ViewGroup group;
        private final int index;
        private final int generation;

        public WaveRunnable(ViewGroup group, int index)
        {
            this.group = group;
            this.index = index;
            // The generation is captured when the runnable is built, so calling startWaveAnimation
            // later makes this runnable and its successors stale.
            this.generation = waveGeneration;
        }

        @Override
        public final void run()
        {
            if (this.generation != waveGeneration)
                return;
            final ViewGroup waveContainer = (ViewGroup)this.group.findViewById(R.id.waves_container);
            // waves_container must hold at least three children, one for each wave index.
            final ImageView waveView = (ImageView)waveContainer.getChildAt(this.index);
            if (active)
            {
                final Animation pulse = AnimationUtils.loadAnimation(BaseApplication.get(), R.anim.pulse);
                if (waveView.getVisibility() != View.VISIBLE)
                    waveView.setVisibility(View.VISIBLE);
                waveView.setAnimation(pulse);
                pulse.start();
                // Reposts only while active, so a chain ends at its first run after active is
                // cleared.
                this.group.postDelayed(new WaveRunnable(this.group, this.index), 6000);
            }
            else
                waveView.setVisibility(View.INVISIBLE);

            // Raises the avatar and the endpoint list above the wave that just became visible.
            this.group.findViewById(R.id.user_avatar).bringToFront();
            this.group.findViewById(R.id.endpoints_view).bringToFront();
        }
    }

    /**
     * Serializable so it can be saved. The bitmap is transient, so after a restore the picture is
     * null until it is set again.
     */
    public static class Endpoint implements Serializable
    {
        public String endpointId;
        public String endpointName;
        public transient Bitmap picture;
        public InetAddress address;
        static final long serialVersionUID = 1L;
    }
}
