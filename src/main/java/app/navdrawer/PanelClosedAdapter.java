/*
 * Entry adapter that tracks whether the split view's pane is closed and redraws the list while the
 * pane slides. panelClosed starts from the layout's state, becomes true when the pane closes and
 * becomes false once sliding begins.
 */
package app.navdrawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenlerel.android.ui.TwoPaneMaterialLayout;

import app.ribbon.viewoptions.EntryAdapter;

public class PanelClosedAdapter extends EntryAdapter implements SlidingPaneLayout.PanelSlideListener {

    public boolean panelClosed = false;

    public PanelClosedAdapter(@NonNull NavDrawerHost host) {
        // Reads host.drawerController, so that field must be set before this adapter is built;
        // with no split view, panelClosed stays false.
        super(host.activity, host, null, null, null);
        final TwoPaneMaterialLayout layout = host.drawerController.getTwoPaneLayout();
        if (layout != null)
            this.panelClosed = !layout.isOpen();
    }

    @Override
    public void onPanelClosed(@NonNull View view) {
        this.panelClosed = true;
    }

    @Override
    public void onPanelOpened(@NonNull View view) {

    }

    @Override
    public void onPanelSlide(@NonNull View view, float v) {

        if (this.panelClosed) {
            this.panelClosed = false;
        }

        this.notifyDataSetChanged();
    }
}
