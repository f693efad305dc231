/*
 * Turns the local directory fragment into a largest-folders screen. DeepSizeLoader loads the
 * folder named in the "folder_uri" argument, and the arguments force a list view sorted by size,
 * largest first, with the filter ribbon and view switching disabled. Root entries and the
 * breadcrumb get a "largestFolders" query parameter. The home button pops the back stack toward
 * the analyzer entry.
 */
package com.fenlerel.analyzer2;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;

import app.helpers.AppHelpers;
import analyzer.cards.DeepSizeLoader;
import app.ribbon.viewoptions.DirLoader;
import app.accounts.files.FileEntry;
import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class LargestFoldersFragment extends LocalDirFragment
{
    @Override
    public String resolveName(String chain, String path)
    {
        return "Storage analyzer";
    }

    @Override
    public boolean isSearching()
    {
        return false;
    }

    @Override
    public DirLoader createLoader()
    {
        // Posts refreshTask to the main thread each time a loader is built; it runs only after
        // createLoader has returned.
        BaseApplication.mainHandler.post(refreshTask);
        Uri folderUri = (Uri) getArgumentsOrEmpty().getParcelable("folder_uri");
        // Only the path of folder_uri is used, so it is read as a local file location.
        DeepSizeLoader loader = new DeepSizeLoader(new File(folderUri.getPath()), this);
        return loader;
    }

    @Override
    public DirLoader getDirLoader()
    {
        // dirLoader is always the one built by createLoader, so the cast holds.
        return (DeepSizeLoader) dirLoader;
    }

    @Override
    public Uri getCurrentUri()
    {
        return FileEntry.rootUri;
    }

    @Override
    public boolean isNavigationUp()
    {
        return true;
    }

    @Override
    public void openEntry(@NonNull Uri uri, @Nullable FileEntry entry, @Nullable Bundle extras)
    {
        // Root entries get the "largestFolders" query parameter. The extras passed in are replaced
        // by a bundle that carries only the selected analyzer card.
        if (entry != null && entry.isRoot())
            uri = entry.getUri().buildUpon().appendQueryParameter("largestFolders", "").build();

        Bundle arg = new Bundle();
        arg.putString("analyzer2_selected_card", getArgumentsOrEmpty().getString("analyzer2_selected_card"));

        super.openEntry(uri, entry, arg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(handleNoNetwork()) return;

        // The arguments are changed in place after super.onCreate, and they are set only when
        // handleNoNetwork returns false.
        Bundle args = getArgumentsOrEmpty();
        args.putSerializable("fileSort", DirSort.Size);
        args.putBoolean("fileSortReverse", true);
        args.putBoolean("analyzer2", true);
        args.putBoolean("viewOptionsDisableFltRibbon", true);
        args.putBoolean("disable-view-change", true);
        args.putSerializable("viewMode", DirViewMode.List);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // In single pane the back stack pops back to the entry named
            // "analyzer2.AnalyzerFragment" and keeps that entry, since flags are 0; in two panes
            // it pops one entry.
            if (!DialogUtils.isTwoPane(getLifecycleActivity(), false))
            {
                getFragmentManager().popBackStack("analyzer2.AnalyzerFragment", 0);
            }
            else
            {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onMenuItemSelected(item);
    }

    @Override
    public List<LocationInfo> getLocations()
    {
        // Only one breadcrumb is shown: the entry taken with listItemFromEnd, with
        // "largestFolders" added to its Uri. The first item gets the title, and when the list has
        // a single element that item is lastBc itself.
        List<LocationInfo> breadcrumbs = super.getLocations();
        LocationInfo lastBc = (LocationInfo) AppHelpers.listItemFromEnd(breadcrumbs, -1);
        lastBc.uri = lastBc.uri.buildUpon().appendQueryParameter("largestFolders", "").build();
        breadcrumbs.get(0).name = BaseApplication.get().getString(R.string.largest_folders_title);
        return Collections.singletonList(lastBc);
    }
}
