/*
 * Extends the floating-actions menu listener with queries for editing and locked state, key
 * handling and an options item.
 */
package e.k.navigation.open;

import com.fenlerel.android.ui.fab.MSFloatingActionsMenu;

public interface VaultMenuHost extends MSFloatingActionsMenu.MenuListener {
    boolean isEditing();

    KeyItem getOptions();

    boolean canHandleKey(int i);

    boolean isLocked();
}
