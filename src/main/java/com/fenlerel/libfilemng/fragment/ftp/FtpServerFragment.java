/*
 * Lists the saved FTP servers at the FTP root and lets the user add or edit them through
 * FtpServerDialog. The add menu item opens the dialog with no server, and so does the
 * SHOW_ADD_DIALOG argument when the fragment attaches. The edit item opens it with the selected
 * entry's server. Entries come from FtpServerLoader in a forced list mode, and destroying the
 * fragment asks FtpImpl to close all its clients.
 */
package com.fenlerel.libfilemng.fragment.ftp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.entry.FtpEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.dialog.FtpServerDialog;
import com.fenlerel.networking.FtpImpl;

import app.core2.BaseApplication;
import app.main.filemng.fragment.ftp.FtpServerLoader;
import app.ribbon.viewoptions.DirLoader;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class FtpServerFragment extends DirFragment
{
    /**
     * One breadcrumb with the localized FTP label, pointing at FileEntry.ftpUri; getLocations
     * returns this same list.
     */
    public static List<LocationInfo> ftpRootLocations()
    {
        ArrayList<LocationInfo> result = new ArrayList<LocationInfo>(1);
        result.add(new LocationInfo(BaseApplication.get().getString(R.string.menu_ftp), FileEntry.ftpUri));
        return result;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_ftp_add)
        {
            showDialog();
            return true;
        }
        else
            return super.onMenuItemSelected(item);
    }

    /**
     * A null argument makes the dialog create a new server instead of editing one.
     */
    private void showDialog()
    {
        FtpServerDialog dialog = FtpServerDialog.newInstance(null);
        dialog.showFromFragment(this);
    }

    @Override
    public List<LocationInfo> getLocations()
    {
        return ftpRootLocations();
    }

    @Override
    public void inflateMenu(Menu menu)
    {
        super.inflateMenu(menu);
        // New folder, sort and filter are hidden, in line with the empty createFolder and
        // supportsSorting returning false.
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_sort, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_filter, false);
        // With nothing selected, paste gives way to the add-server item; with a selection, copy
        // and cut are hidden.
        if (selection.isEmpty())
        {
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_ftp_add, true);
        }
        else
        {
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_copy, false);
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_cut, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item, FileEntry entry)
    {
        int id = item.getItemId();
        if (id == R.id.edit)
        {
            // Precondition: the entry must be an FtpEntry, or this cast throws.
            FtpServer ftpClient = ((FtpEntry)entry).getServer();
            FtpServerDialog dialog = FtpServerDialog.newInstance(ftpClient);
            dialog.showFromFragment(this);
            return true;
        }

        return super.onOptionsItemSelected2(item, entry);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // getArgumentsOrEmpty lets this run when no arguments were set, and the flag then defaults
        // to false.
        Bundle args = getArgumentsOrEmpty();
        boolean showAddDialog = args.getBoolean("SHOW_ADD_DIALOG", false);
        if (showAddDialog)
        {
            showDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //forces the list mode
        forcedViewMode = DirViewMode.List;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isRootLevel()
    {
        return false;
    }
    
    //region Implement contract with parent
    
    @Override public void onDestroy()
    {
        super.onDestroy();
        // Runs after the base teardown and closes every client FtpImpl holds, not only those for
        // one server.
        FtpImpl.INST.closeAll();
    }
    
    //endregion

    //region Implement contract with derived

    @Override
    public void createFolder(String name)
        throws Exception
    {

    }

    @Override
    public DirLoader createLoader()
    {
        FtpServerLoader loader = new FtpServerLoader();
        return loader;
    }

    @Override
    public void applySingleEntryMenu(FileEntry entry, Menu menu)
    {
        super.applySingleEntryMenu(entry, menu);
        // For one server, edit is offered while copy, compress and move are hidden.
        BasicDirFragment.setMenuItemVisible(menu, R.id.edit, true);
        BasicDirFragment.setMenuItemVisible(menu, R.id.copy, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
    }

    @Override
    public void applyMultiSelectMenu(Menu menu)
    {
        super.applyMultiSelectMenu(menu);
        // Edit is hidden for multiple selections, since onOptionsItemSelected2 edits a single
        // entry's server.
        BasicDirFragment.setMenuItemVisible(menu, R.id.edit, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
    }

    @Override
    public void deleteEntries(FileEntry[] entries)
    {
        // Deleting only invalidates each entry and reloads the list; nothing here contacts a
        // server or FtpImpl. The content is reloaded directly and once more through reloadRunnable
        // on the UI thread.
        for (FileEntry fe : entries)
            fe.invalidate();
        reloadContent();
        NetworkUtils.runOnUiThread(reloadRunnable);
    }

    @Override public boolean supportsSorting()
    {
        return false;
    }

    @Override
    public int getEmptyStringRes()
    {
        return R.string.ftp_empty_msg;
    }
    
    //endregion
}
