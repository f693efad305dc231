/*
 * Suspends the shared EntryAdapter.helper on every slide step of the split view's pane and asks
 * the layout to lay out again. When the pane opens or closes, it posts the helper to the main
 * handler to run 100 ms later.
 */
package app.navdrawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenlerel.android.ui.TwoPaneMaterialLayout;

import app.core2.BaseApplication;
import app.ribbon.viewoptions.EntryAdapter;

public class TwoPaneSlideListener implements SlidingPaneLayout.PanelSlideListener {

    public final TwoPaneMaterialLayout layout;

    public TwoPaneSlideListener(DrawerController controller, TwoPaneMaterialLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPanelSlide(@NonNull View view, float v) {
        EntryAdapter.helper.setSuspended(true);
        layout.requestLayout();
    }

    @Override
    public void onPanelOpened(@NonNull View view) {
        // The 100 ms delay lets the helper run after the pane has settled rather than during the
        // last frame of movement.
        BaseApplication.mainHandler.postDelayed(EntryAdapter.helper, 100);
    }

    @Override
    public void onPanelClosed(@NonNull View view) {
        BaseApplication.mainHandler.postDelayed(EntryAdapter.helper, 100);
    }
}
