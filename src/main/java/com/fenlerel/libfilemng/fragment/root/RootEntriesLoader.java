/*
 * Builds the root list of the file browser from the fragment and the arguments given at
 * construction. When a document tree was requested and the hosting activity can supply tree roots,
 * only those roots are returned. Otherwise entries are appended in a fixed order: storage roots,
 * My Documents, the cloud entry while logged out, accounts, add-cloud, FTP and local network,
 * remote shares, Downloads, then libraries. The args flags decide which groups appear, and
 * onlyLocal drops every account, network and remote shares entry.
 */
package com.fenlerel.libfilemng.fragment.root;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.StorageEntries;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.library.LibraryLoader2;
import com.fenlerel.libfilemng.library.LibraryType;
import com.fenlerel.libfilemng.saf.SafHelper;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.office.AccountList;
import com.fenlerel.office.filesList.IListEntry;
import app.cloud.listing.CloudUris;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.util.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public final class RootEntriesLoader extends ListEntryLoader
{
    /**
     * Layout given to most entries; it is chosen once when the loader is created, so a later
     * change in the feature flag only takes effect in a new loader.
     */
    private int iconLayout = FeatureFlags.isNotFilemanPackageFlag() ? AppResources.Ids.file_list_item_two_rows :
        AppResources.Ids.icon_two_list_item;
    private RootFragmentArgs args;
    private RootDirFragment rootFragment;

    public RootEntriesLoader(RootDirFragment f, RootFragmentArgs a)
    {
        rootFragment = f;
        args = a;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ListResult<IListEntry> loadData2()
    {
        List<IListEntry> entries = new ArrayList<>();

        // The instanceof test guards the cast below; if openDocumentTree is set but the activity
        // cannot provide tree roots, including when getActivity returns null, loading falls
        // through to the normal root list.
        if (args.openDocumentTree && rootFragment.getActivity() instanceof SafHelper.TreeRootsProvider)
        {
            for (IListEntry entry : ((SafHelper.TreeRootsProvider)rootFragment.getActivity()).getTreeRoots())
                entries.add(entry);

            return new ListResult<>(entries);
        }

        // == storage
        for (IListEntry entry : StorageEntries.getRootEntries())
        {
            String path = UriOps.getFilePath(entry);

            boolean isRemovable = StorageHelper.isRemovable(path);

            // Removable volumes are kept only when args.useSdCards is set, while non-removable
            // storage is always listed; for example, a removable card with useSdCards false is
            // skipped.
            if (args.useSdCards || !isRemovable)
            {
                // The layout is set on the entry object returned by StorageEntries before it is
                // added.
                entry.setLayoutResId(iconLayout);
                entries.add(entry);
            }
        }

        // My Documents.
        if (args.includeMyDocuments)
        {
            entries.add(new SpecialEntry(
                    BaseApplication.get().getString(AppResources.StringIds.my_documents),
                    AppResources.DrawableIds.ic_folder_grey600_24dp,
                    args.myDocuments.uri,
                    BaseApplication.get().getString(AppResources.StringIds.my_documents_description),
                    iconLayout));
        }

        // == cloud accounts
        // MS Cloud itself
        if (AccountList.isDorleRiaAvailable() &&
                !LoginManager2.getLogin(BaseApplication.get()).isLoggedIn())
        {
            // Added only when the cloud is available and the user is not logged in; its URI is the
            // cloud root built from a null String (the cast selects that overload), and it always
            // uses the two-row layout instead of iconLayout.
            entries.add(new SpecialEntry(
                    BaseApplication.get().getString(AppResources.StringIds.fenlerel_cloud_title),
                    AppResources.DrawableIds.ic_nd_osdrive,
                    CloudUris.buildRootUri((String) null),
                    BaseApplication.get().getString(AppResources.StringIds.dorleria_description),
                    AppResources.Ids.file_list_item_two_rows));
        }

        // With onlyLocal set, neither account entries nor the add-cloud entry are added; the
        // add-cloud icon follows the same feature flag as iconLayout.
        if (!args.onlyLocal)
        {
            // all other accounts
            for (IListEntry entry : AccountList.getAccountEntries(true))
            {
                entry.setLayoutResId(iconLayout);
                entries.add(entry);
            }

            // == add cloud account
            if (args.includeAddCloud)
            {
                int baseModuleIconRid =
                        FeatureFlags.isNotFilemanPackageFlag() ? AppResources.DrawableIds.ic_nd_add_account : AppResources.DrawableIds.ic_cloud;
                entries.add(new SpecialEntry(
                        BaseApplication.get().getString(AppResources.StringIds.menu_cloud),
                        baseModuleIconRid,
                        IListEntry.ADD_CLOUD_URI,
                        null, iconLayout));
            }
        }

        // For lists that are not local-only the FTP entry is always added; the local network entry
        // additionally requires that the local network is not reported unavailable.
        if (!args.onlyLocal)
        {
            // == network
            int iconRid =
                    FeatureFlags.isNotFilemanPackageFlag() ? AppResources.DrawableIds.ic_public_grey600_24dp : AppResources.DrawableIds.ic_ftp;
            entries.add(new SpecialEntry(BaseApplication.get().getString(AppResources.StringIds.menu_ftp),
                    iconRid, IListEntry.FTP_URI, null, iconLayout));

            if (!VersionCompatibilityUtils.isLocalNetworkUnavailable())
            {
                iconRid =
                        FeatureFlags.isNotFilemanPackageFlag() ? AppResources.DrawableIds.ic_dns_grey600_24dp : AppResources.DrawableIds.ic_network;
                entries.add(new SpecialEntry(BaseApplication.get().getString(AppResources.StringIds.local_network),
                        iconRid, IListEntry.LOCAL_NETWORK_URI, null, iconLayout));
            }
        }

        // == Remote Shares
        int sdk = Build.VERSION.SDK_INT;
        // Shown only for lists that are not local-only and only when the platform reports remote
        // shares as supported.
        if (!args.onlyLocal && VersionCompatibilityUtils.isRemoteSharesSupported())
        {
            int iconRid =
                    FeatureFlags.isNotFilemanPackageFlag() ? AppResources.DrawableIds.ic_nd_remoteshares : AppResources.DrawableIds.ic_remote_shares;
            entries.add(new SpecialEntry(BaseApplication.get().getString(AppResources.StringIds.remote_shares),
                    iconRid, IListEntry.REMOTE_SHARES_URI, null, iconLayout));
        }

        // == downloads
        int iconRid = FeatureFlags.isNotFilemanPackageFlag() ? AppResources.DrawableIds.ic_file_download_grey600_24dp :
            AppResources.DrawableIds.ic_downloads;

        // Downloads is added whatever the args say, as a fixed path entry whose file Uri comes
        // from the public Downloads directory.
        entries.add(new FixedPathEntry(
                Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)),
                BaseApplication.get().getString(AppResources.StringIds.downloads_folder),
                iconRid, null, iconLayout));

        // == libraries
        for (LibraryType lib : args.libs)
        {
            // For a local-only list the library URI is mapped through LibraryLoader2.rootUriFor;
            // if that gives null, or the list is not local-only, the library's own uri is used.
            Uri uri = args.onlyLocal ? LibraryLoader2.rootUriFor(lib.uri) : null;
            if (uri == null) uri = lib.uri;
            entries.add(new SpecialEntry(lib.labelRid, lib.iconRid, uri, iconLayout));
        }
        return new ListResult<>(entries);
    }
}
