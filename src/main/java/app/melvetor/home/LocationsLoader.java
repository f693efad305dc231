/*
 * Builds the home screen's entries on a background thread as one flat list in a fixed order:
 * shortcuts, feature entries, cloud accounts, an optional personal cloud root, then device storage
 * roots. The two static factories turn an icon, a string resource, a tag and a Uri into a
 * LibraryHomeEntry, and loadInBackground uses them for most shortcuts. Licence, premium-feature,
 * country and device checks decide which optional entries appear, so two loads can return
 * different lists. Each load also stores the number of cloud accounts in
 * NavDrawerHost.lastCloudsState as a side effect.
 */
package app.melvetor.home;

import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.accounts.files.AccountFileEntry;
import app.accounts.files.FileEntry;
import app.about.OfflineFiles;
import app.backup.FileManagerUtils;
import app.backup.UriResolver;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.files.Locations;
import app.navdrawer.NavDrawerHost;
import app.overlay.api.OverlayConfig;
import app.prinevan.FileHelpers;
import app.share.picker.DeviceUtils;
import app.storage.volumes.SpaceInfo;
import app.vault.crypto.VaultUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps no cached result: every start triggers a fresh load and every stop cancels the one in
 * progress.
 */
public class LocationsLoader extends AsyncTaskLoader {

    /**
     * The Loader base keeps the application context, and getContext() in loadInBackground returns
     * it for string lookups.
     */
    public LocationsLoader() {
        super(BaseApplication.get());
    }

    /**
     * The label is resolved to text at once, so the title is fixed in the locale active when the
     * load runs; tag and uri are stored as given.
     */
    public static LibraryHomeEntry createItem(int iconResId, int labelResId, String tag, Uri uri) {
        LibraryHomeEntry libraryHomeEntry = new LibraryHomeEntry();
        libraryHomeEntry.title = BaseApplication.get().getString(labelResId);
        libraryHomeEntry.iconResId = iconResId;
        libraryHomeEntry.uri = uri;
        libraryHomeEntry.tag = tag;
        return libraryHomeEntry;
    }

    /**
     * Reads the icon, label, analytics action and Uri from the LibraryType, and also keeps the
     * type itself on the entry.
     */
    public static LibraryHomeEntry createLibraryItem(LibraryType libraryType) {
        LibraryHomeEntry createItem = createItem(libraryType.iconRid, libraryType.labelRid, libraryType.analyticsAction, libraryType.uri);
        createItem.libraryType = libraryType;
        return createItem;
    }

    @Override
    public void onStartLoading() {
        // Reloads even when an earlier result exists, so returning to the screen rebuilds the list
        // with the current licence and account state.
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public Object loadInBackground() {
        // items is the returned list; each group is collected in its own list first and then
        // appended, so the groups stay contiguous and in order.
        ArrayList items = new ArrayList();
        ArrayList shortcuts = new ArrayList();
        HomeItem recentItem = createItem(R.drawable.ic_recents_colored, R.string.recent_files, "recent", FileEntry.srfUri);
        shortcuts.add(recentItem);
        // The vault shortcut appears only when the vault counts as premium; otherwise the images
        // entry comes straight after recents.
        if (VaultUtils.isVaultPremium()) {
            HomeItem vaultItem = createItem(R.drawable.ic_vault_colored, R.string.fc_vault_title, "vault", FileEntry.vaultUri);
            shortcuts.add(vaultItem);
        }
        LibraryHomeEntry imagesItem = createLibraryItem(LibraryType.image);
        shortcuts.add(imagesItem);
        HomeItem screenshotsItem = createItem(R.drawable.ic_screenshots_colored, R.string.screenshots, "screenshots", FileEntry.screenshotsUri);
        // Screenshots and downloads get an "xargs-shortcut" flag set to true in their extras; the
        // other shortcuts leave extras untouched.
        Bundle bundle = screenshotsItem.extras = new Bundle();
        bundle.putBoolean("xargs-shortcut", true);
        shortcuts.add(screenshotsItem);
        LibraryHomeEntry audioItem = createLibraryItem(LibraryType.audio);
        shortcuts.add(audioItem);
        LibraryHomeEntry videoItem = createLibraryItem(LibraryType.video);
        shortcuts.add(videoItem);
        LibraryHomeEntry documentsItem = createLibraryItem(LibraryType.document);
        shortcuts.add(documentsItem);
        LibraryHomeEntry archivesItem = createLibraryItem(LibraryType.archive);
        shortcuts.add(archivesItem);
        LibraryHomeEntry apkItem = createLibraryItem(LibraryType.apk);
        shortcuts.add(apkItem);
        HomeItem downloadsItem = createItem(R.drawable.ic_downloads_colored, R.string.downloads_folder, "downloads", Locations.getDownloadsUri());
        (downloadsItem.extras = new Bundle()).putBoolean("xargs-shortcut", true);
        shortcuts.add(downloadsItem);
        // The converter shortcut comes last among the shortcuts and is added only when
        // FileManagerUtils reports a licence.
        if (FileManagerUtils.isLicensed()) {
            HomeItem convertItem = createItem(R.drawable.ic_convert_colored, R.string.fc_convert_file_title, "convert_file", FileEntry.zamzarUri);
            shortcuts.add(convertItem);
        }
        items.addAll(shortcuts);
        ArrayList featureItems = new ArrayList();
        // When FM features are off, none of the four feature entries is added, whatever the
        // premium checks say.
        if (FileManagerUtils.isFmFeaturesEnabled()) {
            if (PremiumFeatures.TRASH_BIN.isAllowed()) {
                DefaultHomeEntry trashEntry = new DefaultHomeEntry();
                trashEntry.title = getContext().getString(R.string.trash_bin);
                trashEntry.iconResId = R.drawable.ic_bin_colored;
                trashEntry.uri = FileEntry.trashUri;
                trashEntry.tag = "trash";
                featureItems.add(trashEntry);
            }
            if (PremiumFeatures.FAVORITES.isAllowed()) {
                DefaultHomeEntry favoritesEntry = new DefaultHomeEntry();
                favoritesEntry.title = getContext().getString(R.string.favorites);
                favoritesEntry.iconResId = R.drawable.ic_favs_colored;
                favoritesEntry.uri = FileEntry.bookmarksUri;
                favoritesEntry.tag = "favorites";
                // Favorites is hidden unless the device is in TV mode and is also a special TV
                // model. For example, TV mode true with special model true gives hidden false,
                // while a phone (TV mode false) gives hidden true.
                favoritesEntry.hidden = (!DeviceUtils.isTelevisionMode() || !VersionCompatibilityUtils.isSpecialTvModel());
                featureItems.add(favoritesEntry);
            }
            // PC transfer is skipped on Chromebooks. It is also skipped when all three hold:
            // country code "in" in any case, TV mode, and a special TV model. With "IN" on a phone
            // the entry still appears.
            boolean skipPcTransfer = "in".equalsIgnoreCase(BaseApplication.getLoginService().getCountryCode()) && DeviceUtils.isTelevisionMode() && VersionCompatibilityUtils.isSpecialTvModel();
            if (!DeviceUtils.isChromebook() && false == skipPcTransfer) {
                DefaultHomeEntry pcTransferEntry = new DefaultHomeEntry();
                pcTransferEntry.title = getContext().getString(R.string.http_server_feature_title);
                pcTransferEntry.iconResId = R.drawable.ic_pc_file_transfer_quick_setting_on_icon;
                pcTransferEntry.uri = FileEntry.externalHttpServerUri;
                pcTransferEntry.tag = "pc_file_transfer";
                featureItems.add(pcTransferEntry);
            }
            if (OfflineFiles.isChatAllowedInCountry()) {
                DefaultHomeEntry chatsEntry = new DefaultHomeEntry();
                chatsEntry.title = getContext().getString(R.string.chats_fragment_title);
                chatsEntry.iconResId = R.drawable.ic_message_black_24dp;
                chatsEntry.uri = FileEntry.chatsUri;
                chatsEntry.tag = "chats";
                featureItems.add(chatsEntry);
            }
        }
        items.addAll(featureItems);
        ArrayList accountItems = new ArrayList();
        // The cast requires listAccounts to return an ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<AccountFileEntry> listAccounts = (ArrayList) OfflineFiles.listAccounts(false);
        // The count is written to shared static state before any entry is built, so it reflects
        // this load even if a later step throws.
        NavDrawerHost.lastCloudsState = listAccounts.size();
        Iterator<AccountFileEntry> it = listAccounts.iterator();
        while (it.hasNext()) {
            FileEntry fileEntry = it.next();
            NamedHomeEntry namedHomeEntry = new NamedHomeEntry();
            namedHomeEntry.title = fileEntry.getName();
            namedHomeEntry.accountIcon = fileEntry.getIcon();
            // getAccessLevel yields a string resource id, which is resolved to the subtitle text.
            namedHomeEntry.subtitle = getContext().getString(fileEntry.getAccessLevel());
            // Fallback tag for entries that are not AccountFileEntry; account entries replace it
            // with the enum name of their account type.
            namedHomeEntry.tag = "wtf-acc";
            if (fileEntry instanceof AccountFileEntry) {
                AccountFileEntry entry = (AccountFileEntry) fileEntry;
                namedHomeEntry.tag = entry.getAccount().getType().name();
            }
            namedHomeEntry.uri = fileEntry.getUri();
            accountItems.add(namedHomeEntry);
        }
        items.addAll(accountItems);
        FileManagerUtils.isPremiumDisabled();
        // Storage roots are fetched here but added after the cloud item.
        FileEntry[] tasks = FileHelpers.getStorageRoots();
        // The personal cloud root is added only when login is enabled, and its Uri is built from
        // the logged-in user's id.
        if (OverlayConfig.isLoginEnabled()) {
            CloudLocationItem cloudLocationItem = new CloudLocationItem();
            UriResolver.Companion companion = UriResolver.Companion;
            cloudLocationItem.iconResId = R.drawable.ic_mobidrive;
            cloudLocationItem.title = ErrorUtils.getCloudTitle();
            cloudLocationItem.tag = "dorleria";
            cloudLocationItem.uri = CloudUris.buildRootUri(BaseApplication.getLoginService().getUserId());
            items.add(cloudLocationItem);
        }
        for (FileEntry rootEntry : tasks) {
            CloudLocationItem rootItem = new CloudLocationItem();
            Uri uri = rootEntry.getUri();
            // When no space info is available, the item keeps the empty SpaceInfo it was created
            // with, so location is never null.
            SpaceInfo spaceInfo = UriResolver.getStorageSpace(uri);
            if (spaceInfo != null) {
                rootItem.location = spaceInfo;
            }
            rootItem.iconResId = rootEntry.getIcon();
            // The title comes from the root entry's parent id, and the tag is the location label
            // for its Uri.
            rootItem.title = rootEntry.getParentId();
            rootItem.uri = uri;
            rootItem.tag = Locations.getLocationLabel(uri, false);
            items.add(rootItem);
        }
        // The result mixes LibraryHomeEntry, DefaultHomeEntry, NamedHomeEntry and
        // CloudLocationItem elements in a raw list.
        return items;
    }
}
