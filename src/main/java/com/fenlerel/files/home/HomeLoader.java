/*
 * Builds, on a background thread, the flat list of items for the home screen. loadInBackground
 * appends them in a fixed order: library shortcuts, then optional feature entries (only on trial
 * hosts), then account entries, then one entry per storage root with its space figures. The result
 * is a single List of mixed item types returned as a plain Object, so the consumer must tell the
 * items apart by class. onStartLoading forces a load on every start, and onStopLoading cancels any
 * load in flight.
 */
package com.fenlerel.files.home;

import android.net.Uri;
import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import app.core2.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.StorageEntries;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.FeaturesCheck;
import com.fenlerel.libfilemng.hooks.HostRegistry;
import com.fenlerel.libfilemng.library.LibraryType;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.safpermrequest.SafUtils;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.office.AccountList;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.util.StorageHelper;
import com.fenlerel.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw AsyncTaskLoader type, so loadInBackground returns Object. It is built on the
 * application context, so it holds no Activity.
 */
final class HomeLoader extends AsyncTaskLoader
{
    public HomeLoader()
    {
        super(BaseApplication.get());
    }

    /**
     * Icon, label resource and URI all come from the LibraryType constant; the caller supplies
     * only the subtitle key.
     */
    private static CategoryItem createLibraryItem(LibraryType type, String subtitle)
    {
        return createItem(type.iconRid, type.labelRid, subtitle, type.uri);
    }

    /**
     * Resolves the label resource to a string when the item is built, so the title follows the
     * locale in effect at load time.
     */
    private static CategoryItem createItem(int icon, int label, String subtitle, Uri uri)
    {
        CategoryItem item = new CategoryItem();
        item.title = BaseApplication.get().getString(label);
        item.iconResId = icon;
        item.uri = uri;
        item.subtitle = subtitle;
        return item;
    }

    /**
     * Turns each entry from AccountList (called with true) into an AccountItem. The title is the
     * entry's own string, while accountName comes from its title resource, so the two can differ.
     */
    private List<AccountItem> loadFileEntries()
    {
        List<AccountItem> entries = new ArrayList<>();
        for (IListEntry e : AccountList.getAccountEntries(true))
        {
            AccountItem item = new AccountItem();
            item.title = e.getTitle();
            item.iconResId2 = e.getIconResId();
            // getTitleResId must be a valid string resource, or getString throws and fails the
            // whole load.
            item.accountName = getContext().getString(e.getTitleResId());
            item.uri = e.getUri();
            entries.add(item);
        }

        return entries;
    }

    @Override
    public final Object loadInBackground()
    {
        // Items appear in the returned list in the order they are added below.
        final List<Object> entries = new ArrayList<>();

        List<CategoryItem> libraries = new ArrayList<>();
        libraries.add(createLibraryItem(LibraryType.image, "pictures"));
        libraries.add(createLibraryItem(LibraryType.audio, "music"));
        libraries.add(createLibraryItem(LibraryType.video, "videos"));
        libraries.add(createLibraryItem(LibraryType.document, "documents"));
        libraries.add(createLibraryItem(LibraryType.archive, "archives"));
        // Downloads, recent files and convert are not LibraryType values, so their icon, label and
        // URI are passed in directly.
        libraries.add(createItem(R.drawable.ic_downloads, R.string.downloads_folder, "downloads", UriUtils.getDownloadsUri()));
        libraries.add(createLibraryItem(LibraryType.secured, "secure_mode_files_lib"));
        libraries.add(createItem(R.drawable.ic_recents, R.string.recent_files, "recent", IListEntry.RECENT_URI));
        libraries.add(createItem(R.drawable.ic_convert, R.string.fc_convert_file_title, "convert_file", IListEntry.CONVERT_URI));
        entries.addAll(libraries);

        List<SwitchableCategoryItem> categories = new ArrayList<>();
        // Every feature entry below depends on a trial host; on any other host categories stays
        // empty and adds nothing.
        if (HostRegistry.isTrialVersion()) {
            SwitchableCategoryItem recent = new SwitchableCategoryItem();
            recent.title = getContext().getString(R.string.recent_files);
            recent.iconResId = R.drawable.ic_recents;
            recent.uri = IListEntry.RECENT_URI;
            recent.subtitle = "recent";

            // The trash entry, when its feature is available, is always enabled.
            if (FeaturesCheck.isFeatureAvailable(FeaturesCheck.TRASH_BIN)) {
                SwitchableCategoryItem trash = new SwitchableCategoryItem();
                trash.title = getContext().getString(R.string.trash_bin);
                trash.iconResId = R.drawable.ic_bin;
                trash.uri = IListEntry.TRASH_URI;
                trash.subtitle = "trash";
                trash.enabled = true;
                categories.add(trash);
            }

            if (FeaturesCheck.isFeatureAvailable(FeaturesCheck.BOOKMARKS)) {
                SwitchableCategoryItem favorites = new SwitchableCategoryItem();
                favorites.title = getContext().getString(R.string.favorites);
                favorites.iconResId = R.drawable.ic_favs;
                favorites.uri = IListEntry.FAVORITES_URI;
                favorites.subtitle = "favorites";
                // Disabled only on a supported tablet. For example, tablet true and supported true
                // gives false; any other combination gives true.
                favorites.enabled = !VersionCompatibilityUtils.get().isTablet()
                        || !VersionCompatibilityUtils.isSupportedDevice();
                categories.add(favorites);
            }

            // getCountry may return null, hence the null check before the case-insensitive
            // compare.
            String country = LoginManager2.getLogin(BaseApplication.get()).getCountry();
            if (country != null && country.equalsIgnoreCase("in") && VersionCompatibilityUtils.get().isTablet() && VersionCompatibilityUtils.isSupportedDevice()) {
                //do not show PC File Transfer feature
            }
            else {
                // PC file transfer is also left out on ChromeOS.
                if (!VersionCompatibilityUtils.isChromeOs()) {
                    SwitchableCategoryItem pc = new SwitchableCategoryItem();
                    pc.title = getContext().getString(R.string.http_server_feature_title);
                    pc.iconResId = R.drawable.ic_pc_file_transfer;
                    pc.uri = IListEntry.PC_FILE_TRANSFER_URI;
                    pc.subtitle = "pc_file_transfer";
                    categories.add(pc);
                }
            }

            // Only SERVICE_MISSING counts as unavailable; other results, such as a disabled or
            // outdated Play services, still pass.
            boolean playAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) != ConnectionResult.SERVICE_MISSING;
            // Screen sharing also needs a device that is neither a tablet nor ChromeOS.
            if (playAvailable && !VersionCompatibilityUtils.get().isTablet() && !VersionCompatibilityUtils.isChromeOs()) {
                SwitchableCategoryItem screenSharing = new SwitchableCategoryItem();
                screenSharing.title = getContext().getString(R.string.screen_sharing_menu_button);
                screenSharing.iconResId = R.drawable.ic_scrn_share;
                screenSharing.uri = IListEntry.SCREEN_SHARING_URI;
                screenSharing.subtitle = "screen_sharing";
                categories.add(screenSharing);
            }
        }
        entries.addAll(categories);

        entries.addAll(loadFileEntries());

        IListEntry[] rootEntries = StorageEntries.getRootEntries();
        for (IListEntry rootEntry : rootEntries)
        {
            HomeStorageEntry entry = new HomeStorageEntry();
            Uri uri = rootEntry.getUri();
            // The SAF status decides how space is measured: a plain file path for unprotected
            // roots, the SAF helper for roots needing conversion. Any other status leaves
            // spaceInfo null.
            SafStatus status = SafUtils.getStatusForUri(uri);
            StorageHelper.SpaceInfo spaceInfo = null;

            if (status == SafStatus.NOT_PROTECTED)
                spaceInfo = StorageHelper.getSpaceInfo(UriOps.getFilePath(rootEntry));
            else if (status == SafStatus.CONVERSION_NEEDED)
                spaceInfo = SafUtils.getSpaceInfo(uri);

            // With no space info, both space fields keep their default of 0.
            if (spaceInfo != null) {
                entry.usedSpace = spaceInfo.freeBytes;
                entry.totalSpace = spaceInfo.totalBytes;
            }

            entry.iconResId = rootEntry.getIconResId();
            entry.title = rootEntry.getDisplayName();
            entry.uri = uri;
            entries.add(entry);
        }

        return entries;
    }

    @Override
    protected final void onStartLoading()
    {
        // Starts a fresh load on each start, with no check for an already delivered result.
        HomeLoader.this.forceLoad();
    }

    @Override
    protected final void onStopLoading()
    {
        // Cancels a load in flight when stopped; the next start runs loadInBackground again from
        // the beginning.
        HomeLoader.this.cancelLoad();
    }
}
