/*
 * Fills the OurAppsFragment dialog's list each time the observed value changes. On the first
 * change it finds the RecyclerView in titleDialog. When the container is a FrameLayout, it also
 * sets the container's height and its FrameLayout parent's height to -1 (MATCH_PARENT) so the list
 * can fill the dialog. The layout manager is created once, each change gets a new OurAppsAdapter,
 * and a null list shows no cards because getItemCount returns 0.
 */
package app.anon;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.OurAppsFragment;
import com.fenlerel.monetization.OurAppsItem;

import java.util.ArrayList;

public final class OurAppsObserver implements Observer {
    public final OurAppsFragment ourAppsFragment;

    public OurAppsObserver(OurAppsFragment fragment) {
        this.ourAppsFragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        OurAppsFragment fragment = this.ourAppsFragment;
        ArrayList<OurAppsItem> items = (ArrayList) value;
        // The height fix runs only together with this first lookup, so later updates do not repeat
        // it.
        if (fragment.recyclerView == null) {
            fragment.recyclerView = (RecyclerView) fragment.titleDialog.findViewById(R.id.app_promo_recycler_view);
            View container = fragment.titleDialog.findViewById(R.id.container);
            if (container instanceof FrameLayout) {
                ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                if (containerParams != null) {
                    containerParams.height = -1;
                    container.setLayoutParams(containerParams);
                    container.invalidate();
                }
                ViewParent containerParent = container.getParent();
                if (containerParent instanceof FrameLayout) {
                    containerParams = ((FrameLayout) containerParent).getLayoutParams();
                    if (containerParams != null) {
                        containerParams.height = -1;
                        ((FrameLayout) containerParent).setLayoutParams(containerParams);
                        ((FrameLayout) containerParent).invalidate();
                    }
                }
            }
        }
        // Relies on recyclerView having been found above; if the app_promo_recycler_view view is
        // missing, this call fails.
        if (fragment.layoutManager == null) {
            fragment.layoutManager = new LinearLayoutManager(fragment.getActivity());
            fragment.recyclerView.setLayoutManager(fragment.layoutManager);
        }
        fragment.adapter = new OurAppsAdapter(items);
        fragment.recyclerView.setAdapter(fragment.adapter);
    }
}
