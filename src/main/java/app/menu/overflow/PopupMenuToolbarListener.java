package app.menu.overflow;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.tworowsmenu.PopupMenuMSTwoRowsToolbar;

import app.menu.MenuItemImpl;
import app.tworows.menu.popup.MSTwoRowsMenuItem;

/**
 * Applies a menu item's icon to a view through the two-rows popup toolbar.
 */
public class PopupMenuToolbarListener implements ItemViewHelper.ItemActionListener {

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

        // Requires a non-null MenuItemImpl. The third argument is always passed as null from here.
        toolbar.applyItemIcon(
                view,
                ((MenuItemImpl) item).getIcon(),
                null
        );
    }

    @Override
    public boolean isItemAccepted(@NonNull final View view) {
        // Only label views are accepted, using the same test as the small-actions listener.
        return ItemViewHelper.isLabelView(view);
    }

}
