/*
 * Defers building a bottom menu until the view is clicked, then asks the DirActionModeController
 * to inflate the stored menu id into the stored Menu with the clicked view.
 */
package app.backup;

import android.view.Menu;
import android.view.View;

public final class ToolbarMenuClickListener implements View.OnClickListener {

    public final DirActionModeController owner;
    public final int menuId;
    public final Menu menu;

    public ToolbarMenuClickListener(DirActionModeController owner, int menuId, Menu menu) {
        this.owner = owner;
        this.menuId = menuId;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        this.owner.inflateBottomMenu(view, this.menuId, this.menu);
    }
}
