/*
 * Shows one analyzer card as a local directory listing of its largest files, set up through the
 * fragment's arguments before loading starts. onCreate writes the view mode, a size-descending
 * sort and analyzer flags into the arguments. createLoader then builds a LargestFilesLoader from
 * the current location and an optional "roots" list. The breadcrumb is cut to a single entry named
 * from the "title" argument, and sorting, filtering and search are turned off.
 */
package com.fenlerel.analyzer2;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;

import analyzer.cards.LargestFilesLoader;
import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.ribbon.viewoptions.DirLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyzerCardFragment extends LocalDirFragment {
    @NonNull
    @Override
    public List<LocationInfo> getLocations() {
        ArrayList<LocationInfo> list = (ArrayList<LocationInfo>) super.getLocations();
        LocationInfo locationInfo = list.get(list.size() - 1);
        locationInfo.name = getArguments().getString("title");
        locationInfo.uri = locationInfo.uri.buildUpon().appendQueryParameter("analyzerCard", "").build();
        return Collections.singletonList(locationInfo);
    }

    @Override
    public boolean isNavigationUp() {
        return true;
    }

    @NonNull
    @Override
    public Uri getCurrentUri() {
        return FileEntry.rootUri;
    }

    @Override
    public boolean supportsSorting() {
        return false;
    }

    @Override
    public void setFilter(FileExtFilter fileExtFilter) {
        // do nothing
    }

    @Override
    public boolean isSearching() {
        return false;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When handleNoNetwork reports true, the arguments are left without the view and sort
        // settings below.
        if (handleNoNetwork())
            return;

        Bundle args = getArguments();
        // A "roots" argument selects the grid view; without one, the list view is used.
        if (args.containsKey("roots"))
            args.putSerializable("viewMode", DirViewMode.Grid);
        else
            args.putSerializable("viewMode", DirViewMode.List);
        // sorted by size, largest first
        args.putSerializable("fileSort", DirSort.Size);
        args.putBoolean("fileSortReverse", true);
        args.putBoolean("analyzer2", true);

        args.putBoolean("viewOptionsDisableFltRibbon", true);
    }

    @Override
    public DirLoader createLoader() {
        // Posting puts the refresh task on the main thread, so it runs only after this loader has
        // been built and returned.
        BaseApplication.mainHandler.post(refreshTask);
        File root = new File(getUri2().getPath());
        @SuppressWarnings("unchecked")
        List<File> entries = (List<File>) getArguments().getSerializable("roots");
        return new LargestFilesLoader(root, entries, this);
    }

    @NonNull
    @Override
    public String resolveName(String name, String ext /*ignored*/) {
        return "Storage analyzer";
    }
}
