/*
 * Adapts menu callbacks to a settable MenuHost.MenuActionListener. Item actions are logged first
 * when the listener is a DirFragment and are then forwarded. Menu population goes to the
 * listener's inflateMenu, and the int argument is ignored. With a null listener both calls do
 * nothing.
 */
package app.files.misc;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.menu.overflow.MenuActionListener;
import e.k.navigation.open.MenuHost;

public class FileMenuHandler implements MenuActionListener {
    public MenuHost.MenuActionListener listener;

    @Override
    public void onMenuItemAction(final MenuItem menuItem, final View view) {
        if (listener instanceof DirFragment)
            ((DirFragment)listener).logMenuAction(menuItem.getItemId(), true, false);
        if (listener != null)
            listener.onMenuItemSelected(menuItem);
    }

    @Override
    public void populateMenu(final Menu menu, final int i) {
        if (listener != null)
            listener.inflateMenu(menu);
    }
}
