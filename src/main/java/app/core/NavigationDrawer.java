/*
 * Builds and shows the navigation drawer's list of entries for the file browser activity. Its
 * constructor hands itself to the NavDrawerHost base with two action handlers and asks TagManager
 * to run refresh again once tags are ready. refresh reads login state, license state, device kind,
 * feature flags, storage roots and cloud accounts and builds a fresh ordered entry list on each
 * call: top row, premium row, main places, network and storage, accounts, library, help and
 * settings, an optional activation row, optional app promotions and a trailing spacer. It then
 * pushes that list into the drawer controller's adapter, sizes the drawer and restores its scroll
 * or selection. The public tagsReady flag links the constructor's callback to refresh, which shows
 * the promotion section only once the flag is set.
 */
package app.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.analyzer2.AnalyzerDrawerEntry;
import com.fenlerel.android.ui.TwoPaneMaterialLayout;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.files.list.LibraryRootEntry;
import com.fenlerel.libfilemng.entry.BookmarksEntry;
import com.fenlerel.libfilemng.entry.ConnectLoginNavEntry;
import com.fenlerel.libfilemng.entry.DrawerTopHeaderEntry;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.libfilemng.entry.NoIntentEntry;
import com.fenlerel.libfilemng.entry.SideBarEmptyEntry;
import com.fenlerel.libfilemng.entry.SideBarHeaderEntry;
import com.fenlerel.libfilemng.entry.SideBarTextHeaderEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.entry.TrashBinEntry;
import com.fenlerel.libfilemng.entry.VCastEntry;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.helpers.AppHelpers;
import app.about.OfflineFiles;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.anon.OurAppsManager;
import app.backup.FileBrowserActivity;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.navdrawer.UriActionHandler;
import app.navdrawer.DriveSpaceCache;
import app.navdrawer.DrawerController;
import app.navdrawer.NavDrawerHost;
import app.navdrawer.TwoPaneSlideListener;
import app.ribbon.viewoptions.DirLoader;
import app.vault.crypto.VaultUtils;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.billing.purchase.LicenseManager;
import app.tags.TagManager;
import app.files.Locations;
import app.storage.volumes.SpaceInfo;
import app.overlay.api.OverlayConfig;
import app.prinevan.FileHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NavigationDrawer extends NavDrawerHost {
    /**
     * Starts false and is set to true only by the TagManager callback in the constructor; refresh
     * reads it to decide whether the app promotion section may be built.
     */
    public boolean tagsReady;

    public NavigationDrawer(NorveTroBrowserWithDrawer activity) {
        super(activity, new EntryActionHandler(), new UriActionHandler());
        // The callback sets the flag before calling refresh, so the rebuild that follows already
        // includes the promotion section when its other conditions hold.
        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                tagsReady = true;
                refresh();
            }
        }, activity);
    }

    @Override
    public void refresh() {
        final DrawerController navDrawerApi = drawerController;
        // Does the work only when a controller exists, the call is on the main thread and the
        // activity is alive and not finishing; otherwise it skips straight to the home fragment
        // update at the end.
        if ((navDrawerApi != null) && NetworkUtils.isOnMainThread() &&
                (navDrawerApi.host.activity != null && !navDrawerApi.host.activity.isFinishing())) {
            // The list view is looked up and wired to the controller's adapter on the first
            // refresh that passes the guard; later refreshes reuse it.
            if (null == navDrawerApi.recyclerView) {
                navDrawerApi.recyclerView = (RecyclerView) navDrawerApi.host.activity.findViewById(R.id.navigation_list);

                navDrawerApi.recyclerView.setLayoutManager(new LinearLayoutManager(navDrawerApi.host.activity));

                navDrawerApi.recyclerView.setAdapter(navDrawerApi.adapter);

                // With no item animator, replacing the whole entry list redraws the rows at once
                // instead of animating each change.
                navDrawerApi.recyclerView.setItemAnimator(null);
            }
            // These casts assume the host is this class and its activity is
            // NorveTroBrowserWithDrawer; any other type throws ClassCastException here.
            final NavigationDrawer nd = (NavigationDrawer) navDrawerApi.host;
            final NorveTroBrowserWithDrawer a = (NorveTroBrowserWithDrawer) nd.activity;

            // Raw list because it mixes many entry kinds (headers, spacers, special entries,
            // storage roots, account entries); the order of add calls is the order of rows in the
            // drawer.
            final ArrayList entries = new ArrayList();

            NoIntentEntry entryW = null;
            // The first row is the user's login row when logged in, with a null user name turned
            // into an empty string; otherwise it is an empty top header, so position 0 always
            // holds one of the two.
            if (BaseApplication.getLoginService().isLoggedIn()) {
                String name = BaseApplication.getLoginService().getUserName();
                if (name == null)
                    name = "";
                entryW = new ConnectLoginNavEntry(name, 0);
            }
            if (entryW != null) {
                entries.add(entryW);
            } else {
                entries.add(new DrawerTopHeaderEntry(""));
            }

            final String elevatedUri = NorveTroBrowserWithDrawer.ACTION_GO_TO_PREFIX;
            // The premium row is considered when the overlay asks to promote premium or when the
            // user already holds a premium license.
            final boolean showPremiumEntry = OverlayConfig.isApplyGoPremium() || LicenseManager.getInstance().isPremium();

            String elevatedText = null;
            int elevatedIcon = -1;
            int elevatedVisibility = View.GONE;

            if (showPremiumEntry) {
                // A premium user sees the row only while the license checker says an upgrade is
                // still possible; with no upgrade left, visibility stays GONE and no row is made.
                if (LicenseManager.getInstance().isPremium()) {
                    if (LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium()) {
                        // premium users who can still upgrade
                        elevatedText = a.getString(R.string.go_pro_title);
                        // Reads the icon from the current theme attribute; if the theme does not
                        // define it, the resource id is 0.
                        elevatedIcon = a.obtainStyledAttributes(new int[]{R.attr.fb_nd_premium_icon}).getResourceId(0, 0);
                        elevatedVisibility = View.VISIBLE;
                    }
                } else {
                    // promote premium when necessary (if allowed)
                    String lang = ActivityUtils.getLanguage();
                    if (OverlayConfig.isApplyGoPremium()) {
                        // Picks the title by UI language: "ja" gets its own upgrade string, every
                        // other language the general one.
                        elevatedText = "ja".equals(lang) ? a.getString(R.string.go_upgrade_premium_minoru) : a.getString(R.string.go_premium_popup_title);
                        elevatedIcon = a.obtainStyledAttributes(new int[]{R.attr.fb_nd_premium_icon}).getResourceId(0, 0);
                    } else {
                        elevatedText = "ja".equals(lang) ? a.getString(R.string.go_upgrade_pro_minoru) : a.getString(R.string.go_pro_title);
                        elevatedIcon = a.obtainStyledAttributes(new int[]{R.attr.fb_nd_premium_icon}).getResourceId(0, 0);
                    }
                    elevatedVisibility = View.VISIBLE;
                }
            }

            // The visibility value decides everything: GONE clears the host's specialEntry,
            // VISIBLE replaces it with a new entry built from the chosen title and icon.
            if (elevatedVisibility != View.VISIBLE) {
                nd.specialEntry = null;
            } else {
                // A scheme-only Uri serves as the key of this row; no path or query is attached.
                Uri premiumUri = Uri.parse("go_premium://");
                final SpecialEntry specialEntry = new SpecialEntry(
                        elevatedText, elevatedIcon, premiumUri, null, R.layout.navigation_drawer_list_item);
                specialEntry.setAnalyticsAction("gopremium");
                nd.specialEntry = specialEntry;
            }

            // Read back from the host so the row added below is the same object the host now
            // stores.
            final SpecialEntry specialEntry = nd.specialEntry;

            // A header plus the premium row when present, or an empty spacer instead, keeps a
            // separating row before the section header that follows in both cases.
            if (specialEntry != null) {
                entries.add(new SideBarHeaderEntry(null));
                entries.add(specialEntry);
            } else {
                entries.add(new SideBarEmptyEntry());
            }

            entries.add(new SideBarHeaderEntry("loginEntry"));

            String title = null;
            Uri uri;
            int icon = 0;

            FileManagerUtils.isAdFree();
            // On a television the add-cloud row comes right after the top rows; on other devices
            // the same row is added later in the network section.
            if (DeviceUtils.isTelevisionMode()) {
                title = a.getString(R.string.add_cloud_button);
                uri = FileEntry.remoteFilesUri;
                icon = R.drawable.ic_add_cloud_account;

                SpecialEntry entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
                entry.setAnalyticsAction("addcloud");
                entries.add(entry);
            }

            //HOME
            title = a.getString(R.string.home);
            // Home and Recent rows are added unconditionally, so they are present on every
            // refresh.
            uri = FileEntry.rootUri;
            icon = R.drawable.ic_home;

            SpecialEntry entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
            entry.setAnalyticsAction("home");
            entries.add(entry);

            //RECENT FILES (SRF)
            title = a.getString(R.string.recent_files);
            uri = FileEntry.srfUri;
            icon = R.drawable.ic_recents_colored_nav_drawer;

            entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
            entry.setAnalyticsAction("recent");
            entries.add(entry);

            //CHATS
            if (OfflineFiles.isChatAllowedInCountry()) {
                title = a.getString(R.string.chats_fragment_title);
                uri = FileEntry.chatsUri;
                icon = R.drawable.ic_message_black_24dp;

                SpecialEntry badgeEntry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_drawer_list_item);
                badgeEntry.setAnalyticsAction("chats");
                entries.add(badgeEntry);
            }


            //TRASH AND FAVORITES
            if (FileManagerUtils.isFmFeaturesEnabled()) {
                // Add trash bin
                if ((!DeviceUtils.isTelevisionMode() && PremiumFeatures.TRASH_BIN.isEnabled()) ||
                        VersionCompatibilityUtils.isPremiumOverlay()) {
                    String trashTitle = a.getString(R.string.trash_bin);
                    String trashSummary = a.getString(R.string.trash_bin_description);
                    int trashIcon = R.drawable.ic_bin_nav_drawer;

                    FixedPathEntry trashEntry = new TrashBinEntry(trashTitle, trashIcon, trashSummary, R.layout.navigation_list_item);
                    trashEntry.setAnalyticsAction("trash");
                    entries.add(trashEntry);
                }

                //Bookmark
                if (PremiumFeatures.FAVORITES.isEnabled()) {
                    String bookmarkTitle = a.getString(R.string.favorites);
                    String bookmarkSummary = a.getString(R.string.favorites_description);
                    int bookmarkIcon = R.drawable.ic_favs_colored_nav_drawer;
                    FixedPathEntry bookmarkEntry = new BookmarksEntry(bookmarkTitle, bookmarkIcon, bookmarkSummary, R.layout.navigation_list_item);
                    bookmarkEntry.setAnalyticsAction("favorites");
                    entries.add(bookmarkEntry);
                }
            }


            final String summaryConnectServices = a.getString(R.string.navigation_header_network);
            {
                // Network header starts the block that holds the cloud drive, storage roots,
                // vault, FTP, local network and add-cloud rows.
                entries.add(new SideBarHeaderEntry(summaryConnectServices));

                // The user's cloud drive row is rooted at a Uri built from the logged-in user id
                // and shows the space used as its summary.
                if (OfflineFiles.isChatSupported()) {
                    //mobidrive/user cloud
                    Uri baseDorleRiaUri = CloudUris.buildRootUri(BaseApplication.getLoginService().getUserId());
                    String dorleRiaTitle = a.getString(R.string.fenlerel_cloud_title);
                    // When no cached quota is available the summary is null and the row shows only
                    // its title.
                    SpaceInfo quota = DriveSpaceCache.query("navdr-refresh");
                    String spaceUsed;
                    if (quota == null) {
                        spaceUsed = null;
                    } else {
                        // bytes to GB
                        float used = quota.used / 1.0737418E09F;
                        float total = quota.total / 1.0737418E09F;
                        spaceUsed = BaseApplication.getFormattedString(R.string.space_used, used, total);
                    }

                    SpecialEntry dorleRiaEntry = new SpecialEntry(dorleRiaTitle, R.drawable.ic_mobidrive, baseDorleRiaUri, spaceUsed, R.layout.navigation_drawer_list_description_item);
                    dorleRiaEntry.setAnalyticsAction("dorleria");
                    entries.add(dorleRiaEntry);
                }

                // Storage roots are listed in the order FileHelpers returns them, each becoming
                // one row.
                final List<FileEntry> storageRoots = java.util.Arrays.asList(FileHelpers.getStorageRoots());
                for (FileEntry storageRoot : storageRoots) {
                    // Fixed path roots get an analytics label taken from their location label
                    // before the row choice is made.
                    if (storageRoot instanceof FixedPathEntry) {
                        String analyticsAction = Locations.getLocationLabel(storageRoot.getUri(), false);
                        ((FixedPathEntry) storageRoot).setAnalyticsAction(analyticsAction);
                    }
                    // A root that can be read while the storage info feature is enabled is wrapped
                    // in an analyzer entry labelled with its display name; any other root is added
                    // as itself.
                    if (FileOps.canReadFile(storageRoot.getUri()) && PremiumFeatures.STORAGE_INFO.isEnabled()) {
                        AnalyzerDrawerEntry analyzerDrawerEntry = new AnalyzerDrawerEntry(storageRoot, a);
                        analyzerDrawerEntry.setAnalyticsAction(storageRoot.getDisplayName());
                        entries.add(analyzerDrawerEntry);
                    } else {
                        // A plain root gets the standard list item layout through setPermissions
                        // before being added.
                        storageRoot.setPermissions(R.layout.navigation_list_item);
                        entries.add(storageRoot);
                    }
                }

                // The vault row shows only when the vault counts as premium.
                if (VaultUtils.isVaultPremium()) {
                    uri = FileEntry.vaultUri;
                    entry = new SpecialEntry(AppHelpers.getAppString(R.string.fc_vault_title), R.drawable.ic_vault_colored_nav_drawer, uri, null, R.layout.navigation_list_item);
                    entry.setAnalyticsAction("vault");
                    entries.add(entry);
                }

                //FTP LAN CLOUD
                {
                    FileManagerUtils.isCloudEnabled();
                    title = (a.getString(R.string.menu_ftp));
                    uri = FileEntry.ftpUri;
                    icon = R.drawable.ic_ftp;

                    entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
                    entry.setAnalyticsAction("ftp");
                    entries.add(entry);

                    // The FTP row is always added; the local network row is left out on
                    // Chromebooks.
                    if (!DeviceUtils.isChromebook()) {
                        title = a.getString(R.string.local_network);
                        uri = FileEntry.smbUri;
                        icon = R.drawable.ic_local_network;

                        entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
                        entry.setAnalyticsAction("smb");
                        entries.add(entry);
                    }

                    FileManagerUtils.isAdFree();
                    // Non-television counterpart of the add-cloud row added near the top, so each
                    // device adds exactly one of the two.
                    if (!DeviceUtils.isTelevisionMode()) {
                        title = a.getString(R.string.add_cloud_button);
                        uri = FileEntry.remoteFilesUri;
                        icon = R.drawable.ic_add_cloud_account;

                        entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
                        entry.setAnalyticsAction("addcloud");
                        entries.add(entry);
                    }
                }

                //****************** Vcast *****************************
                // marker file or matching device model
                boolean found = new File(Environment.getExternalStorageDirectory(), "Kyocera_E6910.txt").exists();
                // Shown only when a marker file exists in external storage or the device maker
                // check passes with an exact model match, case ignored.
                if (found || (DeviceUtils.isKyocera() && "E6910".equalsIgnoreCase(Build.MODEL))) {
                    final PackageManager packageManager = a.getPackageManager();
                    Intent intent = new Intent();
                    intent.setAction("com.vcast.mediamanager.ACTION_FILES");

                    VCastEntry vcast = null;
                    // Looks up every activity that answers the custom action, with no query flags.
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0 /* no flags */);
                    for (ResolveInfo rinfo : activities) {
                        // Activity info can be null, so the package name falls back to null and
                        // that result is skipped.
                        String pkg = (rinfo.activityInfo != null) ? rinfo.activityInfo.packageName : null;
                        // only an enabled activity of the enabled 'com.vcast.mediamanager' app
                        if ((pkg != null) && "com.vcast.mediamanager".equals(pkg) &&
                                (rinfo.activityInfo.enabled && rinfo.activityInfo.applicationInfo.enabled)) {
                            String appName = rinfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
                            Drawable appIcon = rinfo.activityInfo.applicationInfo.loadIcon(packageManager);
                            vcast = new VCastEntry(appName, appIcon);
                            vcast.setPermissions(R.layout.navigation_drawer_list_item);
                            break;
                        }
                    }
                    // The row is added only when a match was found; the loop stops at the first
                    // enabled activity of the enabled app with that package name.
                    if (vcast != null) {
                        vcast.setAnalyticsAction("vcast");
                        entries.add(vcast);
                    }
                }

                // The remote shares row depends on the device having removable storage.
                if (VersionCompatibilityUtils.hasRemovableStorage()) {
                    title = a.getString(R.string.remote_shares);
                    uri = FileEntry.rsharesUri;
                    icon = R.drawable.ic_remote_shares;

                    entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
                    entry.setAnalyticsAction("remoteshares");
                    entries.add(entry);
                }

                if (VersionCompatibilityUtils.isKddiPremium()) {
                    entries.add(new SideBarHeaderEntry(null));
                    title = a.getString(R.string.kddi_nad_drawer_logo);
                    // The Uri is the user exchange Uri with one more path segment; the row is
                    // passed to AppHelpers.addConfiguredEntry with its key and the list rather
                    // than added directly.
                    uri = FileEntry.kddiUserExchangeUri.buildUpon().appendPath("ueurl").build();
                    icon = R.drawable.icon;

                    SpecialEntry logoEntry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
                    AppHelpers.addConfiguredEntry(logoEntry, "kddi1", false, entries, logoEntry);
                }

                //************AccountEntries*************
                FileManagerUtils.isAdFree();
                // The cloud accounts header is added only when at least one account entry exists,
                // so an empty list leaves no orphan header.
                List<FileEntry> accountEntries = FileBrowserActivity.getAccountEntries(false);

                if (!accountEntries.isEmpty()) {
                    String summary = a.getString(R.string.navigation_header_cloud_accounts);
                    entries.add(new SideBarHeaderEntry(summary));
                    entries.addAll(accountEntries);
                }

                //******************Library section
                if (DialogUtils.shouldShowLibrary(a, false)) {
                    String summary = a.getString(R.string.navigation_header_library);
                    entries.add(new SideBarHeaderEntry(summary));

                    entries.add(new LibraryRootEntry(LibraryType.IMAGES));
                    entries.add(new LibraryRootEntry(LibraryType.AUDIO));
                    entries.add(new LibraryRootEntry(LibraryType.VIDEOS));
                    entries.add(new LibraryRootEntry(LibraryType.DOCUMENTS));

                    //screenshots
                    {
                        // Each shortcut gets its own Bundle with the shortcut flag set, so the two
                        // rows never share one extras object.
                        Bundle xargs = new Bundle();
                        xargs.putBoolean("xargs-shortcut", true);

                        Uri screenshotUri = FileEntry.screenshotsUri;
                        String screenshotTitle = a.getString(R.string.screenshots);
                        FixedPathEntry screenshots = new FixedPathEntry(screenshotUri, screenshotTitle, R.drawable.ic_screenshots_colored_nav_drawer, null, R.layout.navigation_list_item);
                        screenshots.setAnalyticsAction("screenshots");
                        screenshots.xargs = xargs;
                        entries.add(screenshots);
                    }

                    //downloads
                    {
                        Bundle xargs = new Bundle();
                        xargs.putBoolean("xargs-shortcut", true);

                        Uri downloadsUri = Locations.getDownloadsUri();
                        String downloadsTitle = a.getString(R.string.downloads_folder);
                        FixedPathEntry dl = new FixedPathEntry(downloadsUri, downloadsTitle, R.drawable.ic_downloads_colored_nav_drawer, null, R.layout.navigation_list_item);
                        dl.setAnalyticsAction("downloads");
                        dl.xargs = xargs;
                        entries.add(dl);
                    }
                }
            }
            // This header is added whether or not the library section above was shown, and sits
            // just before Help and Settings.
            entries.add(new SideBarHeaderEntry(a.getString(R.string.navigation_header_library)));

            //HELP AND SETTINGS
            title = a.getString(R.string.nav_drawer_help_and_feedback);
            uri = FileEntry.helpFeedbackUri;
            icon = R.drawable.ic_help_grey;

            entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
            entry.setAnalyticsAction("help");
            entries.add(entry);

            title = a.getString(R.string.settings);
            uri = FileEntry.settingsUri;
            icon = R.drawable.ic_settings;

            entry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
            entry.setAnalyticsAction("settings");
            entries.add(entry);

            // The contact row is passed to AppHelpers.addConfiguredEntry under its own key,
            // mirroring the logo row above.
            if (VersionCompatibilityUtils.isKddiPremium()) {
                title = a.getString(R.string.kddi_nad_drawer_email);
                uri = FileEntry.kddiUserExchangeUri.buildUpon().appendPath("mail").build();
                icon = R.drawable.ic_icon_contact;

                SpecialEntry mailEntry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item);
                AppHelpers.addConfiguredEntry(mailEntry, "kddi2", false, entries, mailEntry);
            }

            // The activation section needs all four: a tag that enables it, a logged-in user, no
            // premium license and an upgrade still possible.
            if (TagManager.getBooleanOrDefault("showActivateWithKeyInNavigationDrawer", false) &&
                    BaseApplication.getLoginService().isLoggedIn() &&
                    !LicenseManager.getInstance().isPremium() &&
                    LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium()) {
                String summary = a.getString(R.string.activation_title);
                entries.add(new SideBarHeaderEntry(summary));

                title = a.getString(R.string.activate_with_key_menu);
                uri = Uri.parse("enter_subscription_key://");
                icon = R.drawable.ic_activate_key;

                SpecialEntry activateEntry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_drawer_list_item);
                activateEntry.setAnalyticsAction("key");
                entries.add(activateEntry);
            }

            // Promotions wait for tags to load, then also need the own-apps manager to be off, the
            // disable tag unset and a non-television device.
            if (nd.tagsReady && !OurAppsManager.isEnabled()) {
                if (!TagManager.getBooleanOrDefault("disableOurApps", false) && !DeviceUtils.isTelevisionMode()) {
                    boolean hasAppsPromo = false;

                    // hasAppsPromo makes sure the blank header and the promo title header are
                    // added only once, before whichever promo row comes first.
                    if (MonetizationUtils.hasPendingPromo()) {
                        entries.add(new SideBarHeaderEntry(null));
                        String summary = nd.activity.getString(R.string.apps_promo_feature_title);
                        entries.add(new SideBarTextHeaderEntry(summary));

                        title = nd.activity.getString(R.string.office_suite_string);
                        uri = Uri.parse("offer_app://1");
                        icon = R.drawable.ic_logo_os;

                        SpecialEntry officeEntry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item_special);
                        AppHelpers.addConfiguredEntry(officeEntry, "ad-os", false, entries, officeEntry);
                        hasAppsPromo = true;
                    }

                    if (MonetizationUtils.isFeaturedPromoVisible()) {
                        // When the first promo was not shown, this promo adds the section headers
                        // itself and sets the flag.
                        if (!hasAppsPromo) {
                            entries.add(new SideBarHeaderEntry(null));

                            String summary = nd.activity.getString(R.string.apps_promo_feature_title);
                            entries.add(new SideBarTextHeaderEntry(summary));
                            hasAppsPromo = true;
                        }

                        title = nd.activity.getString(R.string.navigation_drawer_aquamail);
                        uri = Uri.parse("offer_app://2");
                        icon = R.drawable.aquamail_drawer;

                        SpecialEntry aquamailEntry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item_special);
                        AppHelpers.addConfiguredEntry(aquamailEntry, "ad-aqm", false, entries, aquamailEntry);
                    }

                    boolean showUbreaderEntry = MonetizationUtils.shouldShowFeaturedBanner();

                    // The last promo adds the headers when neither earlier promo did; it leaves
                    // the flag unchanged since no promo row follows it.
                    if (showUbreaderEntry) {
                        if (!hasAppsPromo) {
                            entries.add(new SideBarHeaderEntry(null));

                            String summary = nd.activity.getString(R.string.apps_promo_feature_title);
                            entries.add(new SideBarTextHeaderEntry(summary));
                        }

                        title = nd.activity.getString(R.string.navigation_drawer_ubreader);
                        uri = Uri.parse("offer_app://3");
                        icon = R.drawable.ubreader_drawer;

                        SpecialEntry ubreaderEntry = new SpecialEntry(title, icon, uri, null, R.layout.navigation_list_item_special);
                        AppHelpers.addConfiguredEntry(ubreaderEntry, "ad-media365", false, entries, ubreaderEntry);
                    }
                }
            }

            // trailing spacer
            entries.add(new SideBarEmptyEntry());

            {
                // The adapter is left alone only when the drawer is open and the new list matches
                // the current one, so an open drawer showing the same rows is not reset; a closed
                // drawer, a missing layout or any change rebuilds it.
                if (navDrawerApi.drawerLayout == null || !navDrawerApi.drawerLayout.isDrawerOpen(Gravity.START) || !DirLoader.sameEntries(navDrawerApi.adapter.entries, entries)) {
                    // refresh viewOptions

                    DirViewMode viewMode = OverlayConfig.isLoginEnabled() ? DirViewMode.List : DirViewMode.List;
                    DirSort sortMode = DirSort.Nothing;
                    {
                        // The selection is built over the new entries with an empty selected set
                        // before setEntries, so the adapter gets its selection and entries
                        // together.
                        navDrawerApi.adapter.selection = DirLoader.createSelection(entries, null, Collections.EMPTY_SET /*selected*/, "navdr");
                        navDrawerApi.adapter.setEntries(entries, viewMode, sortMode);
                    }

                    // In a two-pane layout a slide listener tied to the controller is added to the
                    // panel's listener list.
                    final TwoPaneMaterialLayout twoPaneLayout = navDrawerApi.getTwoPaneLayout();
                    if (twoPaneLayout != null) {
                        TwoPaneSlideListener tpsl = new TwoPaneSlideListener(navDrawerApi, twoPaneLayout);
                        twoPaneLayout.panelSlideListeners.add(tpsl);
                    }

                    final DisplayMetrics displayMetrics = BaseApplication.get().getResources().getDisplayMetrics();
                    // Drawer width is the smaller of the screen's short side minus the right
                    // spacing and five times the tablet increment; with a 1080 by 2340 screen, 56
                    // px spacing and a 64 px increment it is min(1024, 320) = 320.
                    final int newWidth = (int) Math.min((int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - BaseApplication.get().getResources().getDimension(R.dimen.fb_material_design_drawer_vertical_spacing_right)),
                            BaseApplication.get().getResources().getDimension(R.dimen.material_design_stdinc_tablet) * 5);

                    final View drawerContainer = navDrawerApi.host.activity.findViewById(R.id.navigation_drawer_root);
                    // The width is applied only when the drawer root view exists in the activity.
                    if (drawerContainer != null) {
                        final ViewGroup.LayoutParams layoutParams = drawerContainer.getLayoutParams();
                        layoutParams.width = newWidth;
                        drawerContainer.setLayoutParams(layoutParams);
                    }

                    int position;

                    // A positive stored handler index wins over the saved location and is scrolled
                    // to; otherwise the saved location, if any, is selected again.
                    if (VersionCompatibilityUtils.isKddiPro() &&
                            (navDrawerApi.host.handlerIndex > 0)) {
                        position = navDrawerApi.host.handlerIndex;
                        navDrawerApi.scrollToItem(position);
                        // Reset to -1 after use so later refreshes fall back to the saved location
                        // instead of scrolling again.
                        navDrawerApi.host.handlerIndex = -1;
                    } else if (navDrawerApi.locationInfo != null) {
                        navDrawerApi.selectLocation(navDrawerApi.locationInfo);
                    }
                }
            }
        }

        // Runs after the guarded block, even when that block was skipped, whenever the activity is
        // the drawer browser.
        if (activity instanceof NorveTroBrowserWithDrawer) {
            Fragment fragment = ((NorveTroBrowserWithDrawer) activity).getCurrentFragment();

            // When the current fragment is the home fragment, its adapter is told the data changed
            // so it rebinds its rows too.
            if (fragment instanceof MelveTorFragment) {
                MelveTorFragment homeFragment = (MelveTorFragment) fragment;
                homeFragment.adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
