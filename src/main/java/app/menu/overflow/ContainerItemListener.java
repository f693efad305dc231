/*
 * Routes icon refreshes from OverflowMenuView.bindMenuItemView to a small-actions container.
 * isItemAccepted admits only TextView or ImageView views, and onItemAction passes the view and the
 * item's icon to the container's applyIcon.
 */
package app.menu.overflow;

import android.view.MenuItem;
import android.view.View;

import com.fenlerel.android.ui.tworowsmenu.MSTwoRowsOverflowSmallActionsContainer;

import app.menu.MenuItemImpl2;
import app.tworows.menu.popup.MSTwoRowsMenuItem;

public class ContainerItemListener implements OverflowMenuView.ItemActionListener {
    public final MSTwoRowsOverflowSmallActionsContainer container;

    public ContainerItemListener(MSTwoRowsOverflowSmallActionsContainer container) {
        this.container = container;
    }

    @Override
    public void onItemAction(View view, MenuItem item) {
        if (item instanceof MSTwoRowsMenuItem) {
            MSTwoRowsMenuItem twoRowsMenuItem = (MSTwoRowsMenuItem) item;
        }
        // Every item reaching this call must be a MenuItemImpl2, or the cast throws
        // ClassCastException.
        container.applyIcon(view, ((MenuItemImpl2)item).getIcon(), null);
    }

    @Override
    public boolean isItemAccepted(View view) {
        return OverflowMenuView.isLabelView(view);
    }
}
