/*
 * Passes menu creation and item selection for a file entry on to a listener. With no listener,
 * creation does nothing and selection returns false, leaving the item unhandled. setListener calls
 * attach on the new listener with this delegate, so the listener knows which delegate serves it.
 */
package app.backup;

import android.view.Menu;
import android.view.MenuItem;

import app.accounts.files.FileEntry;
import e.k.navigation.open.ContextMenuHandler;

/**
 * Forwards the menu callbacks to a listener that can be replaced at any time.
 */
public class MenuDelegate implements ContextMenuHandler {
    public ContextMenuHandler.ContextMenuListener listener;

    public MenuDelegate() {
        // Do nothing
    }

    @Override
    public void onCreateMenu(Menu menu, FileEntry fileEntry) {
        if (listener != null)
            listener.onPrepareMenu(menu, fileEntry);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item, FileEntry fileEntry) {
        if (listener != null)
            return listener.onOptionsItemSelected2(item, fileEntry);

        return false;
    }

    public void setListener(ContextMenuHandler.ContextMenuListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.attach(this);
        }
    }
}
