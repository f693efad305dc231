package e.k.navigation.open;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import app.accounts.files.FileEntry;

public interface ContextMenuHandler
{

    /**
     * Creates menu.
     */
    void onCreateMenu(Menu menu, FileEntry fe);

    /**
     * Callback for the menu item selection.
     *
     * @return true if the selection has been processed.
     */
    boolean onMenuItemSelected(MenuItem menuItem, FileEntry fe);


    /**
     * The side a ContextMenuHandler is attached to. onPrepareMenu may receive a null entry.
     */
    public interface ContextMenuListener
    {

        void attach(ContextMenuHandler cmh);

        void onPrepareMenu(Menu m, @Nullable FileEntry fe);

        boolean onOptionsItemSelected2(MenuItem menuItem, FileEntry fe);

    }

}
