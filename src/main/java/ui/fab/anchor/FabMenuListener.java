package ui.fab.anchor;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Raises the controller's host and shows the overlay while the menu is expanded; lowers the host
 * and hides the overlay again on collapse.
 */
public class FabMenuListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    public final FabOverflowController controller;

    public FabMenuListener(FabOverflowController controller) {
        this.controller = controller;
    }

    @Override
    public void onMenuExpanded() {
        controller.applyElevation(true);
        controller.showOverlay();
    }

    @Override
    public void onMenuCollapsed() {
        controller.applyElevation(false);
        controller.hideOverlay();
    }
}
