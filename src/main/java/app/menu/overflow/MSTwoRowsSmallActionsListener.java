/*
 * Handles overflow-menu item actions by having the small-actions container apply the item's icon
 * to the given view. isItemAccepted answers with OverflowMenuView.isLabelView, the same check
 * PopupMenuToolbarListener uses.
 */
package app.menu.overflow;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.tworowsmenu.MSTwoRowsSmallActionsContainer;

import app.menu.MenuItemImpl2;

public class MSTwoRowsSmallActionsListener implements OverflowMenuView.ItemActionListener {

    /**
     * The container that receives every icon this listener applies; it is fixed at construction.
     */
    public final MSTwoRowsSmallActionsContainer drawItemIcon;

    public MSTwoRowsSmallActionsListener(@NonNull MSTwoRowsSmallActionsContainer drawItemIcon) {
        this.drawItemIcon = drawItemIcon;
    }

    @Override
    public void onItemAction(@NonNull View view,
                             @Nullable MenuItem item) {
        // Callers must pass a non-null MenuItemImpl2. Null or any other MenuItem type fails here.
        this.drawItemIcon.applyIcon(
                view,
                ((MenuItemImpl2) item).getIcon()
        );
    }

    @Override
    public boolean isItemAccepted(@NonNull View view) {
        return OverflowMenuView.isLabelView(view);
    }

}
