package com.fenlerel.analyzer2;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;

import analyzer.cards.LibraryShortcutsLoader;
import e.k.navigation.open.MenuHost;
import app.ribbon.viewoptions.DirLoader;
import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class LibraryShortcutsFragment extends DirFragment implements MenuHost.MenuActionListener
{
    /**
     * Set from the "rootUri" argument in onCreate; createLoader hands it to the loader, so it is
     * null if the loader is built before onCreate runs.
     */
    public Uri rootUri;

    @Override
    public List<LocationInfo> getLocations() {
        ArrayList<LocationInfo> res = new ArrayList<>();
        String currentTitle = BaseApplication.get().getString(R.string.home_subheader_categories);
        res.add(new LocationInfo(currentTitle, Uri.parse("analyzer2://")));
        return res;
    }

    @Override
    public DirLoader createLoader()
    {
        List<AnalyzerCategoryItem> categories = ActivityUtils.getLibraryList(getArgumentsOrEmpty(), "libraries");
        long vaultSize = getArgumentsOrEmpty().getLong("vaultSize");
        long apkSize = getArgumentsOrEmpty().getLong("apkCategorySize");
        return new LibraryShortcutsLoader(rootUri, categories,vaultSize, apkSize);
    }

    @Override
    public boolean onEntryClick(@NonNull FileEntry entry, @NonNull View v) {
        // Only LibraryShortcutEntry taps are handled; any other entry is rejected after
        // Debug.check.
        if (!Debug.check(entry instanceof LibraryShortcutEntry))
            return false;

        if ("vault".equals(entry.getUri().getScheme()))
        {
            container.openUri(entry.getUri(), null, null);
        }
        else
        {
            // This fragment is popped before the category opens, so going back skips the shortcut
            // list.
            getFragmentManager().popBackStack();
            Bundle bundle = new Bundle();
            bundle.putBoolean("analyzer2", true);
            bundle.putString("analyzer2_selected_card", getArgumentsOrEmpty().getString("analyzer2_selected_card"));
            bundle.putSerializable("fileSort", DirSort.Size);
            bundle.putBoolean("fileSortReverse", true);
            container.openUri(entry.getUri(), null, bundle);
        }
        // Returns false in both branches after the Uri has been opened.
        return false;
    }

    @Override
    public int getMenuResId() {
        // 0 means this fragment has no menu resource.
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When handleNoNetwork returns true, rootUri and the sort arguments are not set.
        if(handleNoNetwork()) return;

        setHasOptionsMenu(false);
        Bundle args = getArgumentsOrEmpty();
        rootUri = args.getParcelable("rootUri");
        args.putSerializable("fileSort", DirSort.Size);
        args.putBoolean("fileSortReverse", true);
        args.putBoolean("analyzer2", true);
    }

    @Override
    public boolean isAnalyzerEnabled() {
        return false;
    }

    @Override
    public boolean isSearching() {
        return false;
    }

    @Override
    public boolean supportsSorting() {
        return false;
    }

    @Override
    public boolean isNavigationUp() {
        return true;
    }

    @Override
    public boolean isIgnoreLocationPrefix() {
        return true;
    }

    @Override
    public void reloadContent() {
    }

    @Override
    public void createFolder(String name) {
    }
}
