/*
 * Lists the saved WebDAV servers as the top level of the WebDAV browser, with menus suited to
 * server entries rather than files. Entry menus hide copy and show edit. Edit opens the server
 * dialog for the chosen server, delete removes the entry and reloads the list, and the options
 * menu's add item opens the same dialog with no server. Folder creation, sorting and filtering are
 * switched off, and the breadcrumb is a single fixed WebDAV root item.
 */
package com.fenlerel.libfilemng.fragment.webdav;

import androidx.loader.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.entry.WebDavServerEntry;
import com.fenlerel.libfilemng.fragment.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.DirFragment;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.dialog.WebDavServerDialog;
import com.fenlerel.networking.NetworkingResources;
import com.fenlerel.office.filesList.IListEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebDavServerFragment
		extends DirFragment
{
    @Override
    protected final void updateEntryMenu(IListEntry menuTarget, Menu menu)
    {
        super.updateEntryMenu(menuTarget, menu);

        BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.copy, false, false);
        BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.edit, true, true);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem, IListEntry menuTarget)
    {
        // The target is cast unconditionally, so this handler relies on the list holding only
        // WebDavServerEntry rows, as WebDavServerLoader builds them.
        final WebDavServerEntry srvEntry = (WebDavServerEntry)menuTarget;

        int id = menuItem.getItemId();

        if (id == NetworkingResources.MenuIds.delete)
        {
            srvEntry.delete();
            refresh2();
        }
        else if (id == NetworkingResources.MenuIds.edit)
        {
            WebDavServerDialog.newInstance(srvEntry.srv).showInFragment(this);
        }
        else
        {
            // Items other than delete and edit go to the base handler, and its result is returned
            // unchanged.
            return super.onMenuItemSelected(menuItem, srvEntry);
        }

        return true;
    }

    @Override
    public final void onCreateMenu(Menu menu)
    {
        super.onCreateMenu(menu);
        BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.menu_new_folder, false, false);
        BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.menu_sort, false, false);
        BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.menu_filter, false, false);
        
        // With a selection, copy and cut are hidden. Without one, paste is hidden and the
        // add-server item is shown instead.
        if (hasSelection())
        {
            BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.menu_copy, false, false);
            BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.menu_cut, false, false);
        }
        else
        {
            BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.menu_paste, false, false);
            BasicDirFragment.updateMenuItem(menu, NetworkingResources.MenuIds.menu_ftp_add, true, true);
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        int id = item.getItemId();
        if (id == NetworkingResources.MenuIds.menu_ftp_add)
        {
            // A null server opens the dialog for adding a new one, while the edit path passes an
            // existing server. The cast picks the Serializable overload of newInstance for the
            // null.
            WebDavServerDialog.newInstance((Serializable)null).showInFragment(this);
            return true;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public final boolean isNameAvailable(String name)
    {
        // Every name is reported available, but createFolder below throws, so no folder can be
        // made at this level.
        return true;
    }

    @Override
    protected final void createFolder(String name)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isActionsEnabled()
    {
        return false;
    }

    @Override
    public final List<LocationInfo> getPathItems()
    {
        // The path always has exactly one item, whatever the current URI is: the localized WebDAV
        // title pointing at the WebDAV root URI.
        final List<LocationInfo> items = new ArrayList<>(1);
        items.add(new LocationInfo(BaseApplication.get().getString
                (NetworkingResources.ResIds.menu_wdav), IListEntry.WEBDAV_ROOT_URI));
        return items;
    }

    @Override
    protected final Loader<ListResult<IListEntry>> createLoader()
    {
        return new WebDavServerLoader();
    }
}
