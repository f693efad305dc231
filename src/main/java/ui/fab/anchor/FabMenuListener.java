package ui.fab.anchor;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Holds the controller only and adds no methods of its own.
 */
public class FabMenuListener implements FloatingActionsMenu.f_2 {
    public final FabOverflowController controller;

    public FabMenuListener(FabOverflowController controller) {
        this.controller = controller;
    }
}
