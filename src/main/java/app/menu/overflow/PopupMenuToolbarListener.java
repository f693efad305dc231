/*
 * Handles overflow-menu item actions by passing the view and the item's icon to a popup two-rows
 * toolbar's applyItemIcon. isItemAccepted answers with OverflowMenuView.isLabelView, the same
 * check MSTwoRowsSmallActionsListener uses. The two listeners send the icon to different targets.
 */
package app.menu.overflow;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.tworowsmenu.PopupMenuMSTwoRowsToolbar;

import app.menu.MenuItemImpl2;
import app.tworows.menu.popup.MSTwoRowsMenuItem;

public class PopupMenuToolbarListener implements OverflowMenuView.ItemActionListener {

    /**
     * The toolbar that draws every icon this listener applies; it is fixed at construction.
     */
    public final PopupMenuMSTwoRowsToolbar toolbar;

    public PopupMenuToolbarListener(final PopupMenuMSTwoRowsToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onItemAction(@NonNull final View view,
                             @Nullable final MenuItem item) {
        if (item instanceof MSTwoRowsMenuItem) {
            MSTwoRowsMenuItem mstrmi = (MSTwoRowsMenuItem) item;
        }

        // Requires a non-null MenuItemImpl2. The third argument is always passed as null from here.
        toolbar.applyItemIcon(
                view,
                ((MenuItemImpl2) item).getIcon(),
                null
        );
    }

    @Override
    public boolean isItemAccepted(@NonNull final View view) {
        return OverflowMenuView.isLabelView(view);
    }

}
