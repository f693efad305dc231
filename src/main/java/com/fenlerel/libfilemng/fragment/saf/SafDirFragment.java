/*
 * Browses Storage Access Framework documents. The contents of the current URI are listed through a
 * SafLoader, and the path bar is built from that URI's display name. When the user navigates into
 * a SafEntry, the title and URI of its root or document are packed into extras as "parent_title"
 * and "parent_url". createLoader later reads those keys back from the fragment arguments into
 * parentLocation. Rename and compress are hidden in both the entry menu and the selection menu,
 * and the selection menu also hides delete and cut.
 */
package com.fenlerel.libfilemng.fragment.saf;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.Menu;

import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.entry.SafEntry;
import com.fenlerel.libfilemng.fragment.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.DirFragment;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.saf.SafLoader;
import com.fenlerel.libfilemng.saf.SafUtils;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

@TargetApi (19)
public class SafDirFragment extends DirFragment
{
    // Assigned only in createLoader, and only when both parent argument strings are non-empty; it
    // stays null otherwise.
    private LocationInfo parentLocation = null;

    // The path always has exactly one item, the URI itself labelled with its display name, with no
    // ancestors, so getPathItems shows a single crumb.
    public static List<LocationInfo> buildLocations(Uri uri)
    {
        List<LocationInfo> list = new ArrayList<>(1);
        list.add(new LocationInfo(SafUtils.getDisplayName(uri), uri));
        return list;
    }

    @Override
    protected final void setupSelectionMenu(Menu menu)
    {
        super.setupSelectionMenu(menu);
        // Runs after the base setup so these four items end up turned off for multi-selection,
        // whatever the base class set.
        BasicDirFragment.updateMenuItem(menu, AppResources.MenuIds.compress, false, false);
        BasicDirFragment.updateMenuItem(menu, AppResources.MenuIds.rename, false, false);
        BasicDirFragment.updateMenuItem(menu, AppResources.MenuIds.delete, false, false);
        BasicDirFragment.updateMenuItem(menu, AppResources.MenuIds.cut, false, false);
    }
    @Override
    protected final void openEntry(IListEntry entry, Bundle extras)
    {
        // Records the analytics event first, then leaves the actual opening to the base class.
        AnalyticsTracker.trackEvent("FB", "saf", "openSAF");
        super.openEntry(entry, extras);
    }
    @Override
    public final boolean isNameAvailable(String name)
    {
        // Every name is reported as available, so no duplicate-name check is done for folder
        // creation here.
        return true;
    }

    @Override
    protected final void updateEntryMenu(IListEntry entry, Menu menu)
    {
        super.updateEntryMenu(entry, menu);
        BasicDirFragment.updateMenuItem(menu, AppResources.MenuIds.rename, false, false);
        BasicDirFragment.updateMenuItem(menu, AppResources.MenuIds.compress, false, false);
    }

    @Override
    protected final void navigateToEntry(IListEntry entry)
    {
        // The entry's URI is converted to a document URI before it is opened as a directory.
        Uri uri = SafUtils.toDocumentUri(entry.getUri());
        Bundle extras = null;
        if (entry instanceof SafEntry)
        {
            extras = new Bundle();
            //add title and url
            SafEntry safEntry = (SafEntry) entry;
            LocationInfo curKey = null;
            // A root takes precedence: its title and a root URI built from authority and rootId;
            // otherwise the document's display name and a URI built from authority and documentId.
            if (safEntry._root != null)
            {
                curKey = new LocationInfo(safEntry._root.title, DocumentsContract.buildRootUri(safEntry._root.authority, safEntry._root.rootId));
            }
            else if (safEntry._document != null)
            {
                curKey = new LocationInfo(safEntry._document.displayName, DocumentsContract.buildDocumentUri(safEntry._document.authority, safEntry._document.documentId));
            }
            // These key strings must match the ones createLoader reads from the fragment
            // arguments.
            extras.putString("parent_title", curKey.name);
            extras.putString("parent_url", curKey.uri.toString());
        }
        new StringBuilder("openDirectory: ").append(uri);
        openUri(uri, entry, extras, false);
    }

    @Override
    protected final void createFolder(String name)
    {
        // The new folder is created under the URI currently shown, so it lands in the directory
        // being viewed.
        SafUtils.createFolder(getActivity(), getCurrentUri(), name);
    }

    @Override
    public final List<LocationInfo> getPathItems()
    {
        return buildLocations(getCurrentUri());
    }

    @Override
    protected final Loader<ListResult<IListEntry>> createLoader()
    {
        Uri uri = getCurrentUri();
        new StringBuilder("createContentsLoader: ").append(uri);
        // Both parent values must be non-empty; they arrive in the arguments when navigation came
        // from a SafEntry.
        if (!TextUtils.isEmpty(getArguments().getString("parent_title")) &&
            !TextUtils.isEmpty(getArguments().getString("parent_url")))
        {
            parentLocation = new LocationInfo(getArguments().getString("parent_title"), Uri.parse(getArguments().getString("parent_url")));
        }
        return new SafLoader(uri);
    }
}
