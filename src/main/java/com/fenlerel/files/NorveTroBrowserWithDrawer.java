/*
 * The main file-browser activity with a side drawer. It routes incoming intents (library and
 * shortcut actions, go-premium links, music-player requests, USB attach) to locations through
 * openUri, builds fragments for special URIs, and handles results from the onboarding, file-open,
 * conversion and purchase screens. onCreate sets up the ad controllers, views, music receiver and
 * fragment callbacks. onResume runs the onboarding, trial and rate prompts and ends with
 * initAgitationBar, which lazily builds the card controller that bindGoPremiumCard,
 * refreshGoPremiumCard and onLicenseChanged read later. Ad state is shared through bannerAd,
 * smartInterstitial, interstitialAd, adListener and the load-throttle fields, and much of the work
 * is deferred through BaseApplication.mainHandler or TagManager.runWhenReady.
 */
package com.fenlerel.files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.analyzer2.LargestFoldersFragment;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.library.LibraryLoader2;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.fc_common.share.ShareArgs;
import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumCard;
import com.fenlerel.files.GoPremium.GoPremiumFC;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.files.onboarding.RemoteResourcesFragment;
import com.fenlerel.http_server.PcftActivity;
import com.fenlerel.libfilemng.MediaMountedReceiver;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.DummyFragment;
import com.fenlerel.libfilemng.fragment.GoPremiumDialog;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;
import com.fenlerel.libfilemng.musicplayer.MusicQueueFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.libfilemng.util.GoPremiumPopupDialog;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.OurAppsExitActivity;
import com.fenlerel.office.Component;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.ui.BottomOfferOtherActivity;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.util.sdenv.SdEnvironmentPoll;

import agitation.AgitationBar;
import agitation.AgitationBarController;
import agitation.AgitationBarView;
import e.k.x0.notification.ConditionsProvider;
import agitation.ConditionalAgitation;
import agitation.GoPremiumShuffleAgitation;
import agitation.GoPremiumTrialBar;
import agitation.MessageCenterAgitation;
import agitation.NullAgitationCard;
import app.about.ActivityPopup;
import app.about.IntentFactory;
import app.about.OfflineFiles;
import app.about.TrialScreenLauncher;
import app.accounts.files.FileEntry;
import app.actions.ClosePanelListener;
import app.actions.ConverterAnimationRunnable;
import app.actions.DrawerDismissListener;
import app.actions.DrawerEventListener;
import app.actions.DrawerInitRunnable;
import app.actions.ExpandAppBarRunnable;
import app.actions.HomeFragmentAttachCallback;
import app.actions.HomeFragmentCheckRunnable;
import app.actions.ListObserver;
import app.actions.OverlayManager;
import app.actions.PcTransferWelcomeRunnable;
import app.actions.PendingActionRunnable;
import app.actions.OpenPaneRunnable;
import app.actions.PreloadLottieAnimations;
import app.actions.VaultAnimationRunnable;
import app.actions.VaultEnableCallback;
import app.ads.AdUtils;
import app.ads.BannerController;
import app.ads.SmartAdFactory;
import app.ads.SmartInterstitialAd;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.backup.AgitationBarItem;
import app.backup.DirActionModeController;
import app.backup.FileBrowserActivity;
import app.backup.FileOpener;
import app.backup.FileOpener2;
import app.backup.MenuDelegate;
import app.backup.ThemeHelper;
import app.backup.UriOps;
import app.backup.open.FileOpenListener;
import app.paste.UploadResultListener;
import app.billing.credit.ConversionCredits;
import app.billing.purchase.LicenseManager;
import app.overlay.api.OverlayConfig;
import app.helpers.AppHelpers;
import app.core2.BaseApplication;
import app.core.NorveTroOpenListener;
import app.core.NavigationDrawer;
import app.navdrawer.NavDrawerHost;
import app.core.KnownAppPackages;
import app.files.Locations;
import app.logging.Logger2;
import app.login.PrefUtils;
import app.music.controls.MusicController;
import app.music.controls.MusicTabsController;
import app.music.controls.MusicUriCallback;
import app.media.session.MediaSessionController;
import e.k.navigation.open.FileFilterHost;
import e.k.navigation.open.ContextMenuHandler;
import e.k.navigation.open.VaultMenuHost;
import app.chooser.actions.ChooserCallbacks;
import app.recents.RecentFilesStore;
import connect.login.RemoteConfig;
import app.iap.web.GoPremiumActivity;
import app.ratedialog.RateDialog;
import ui.showcase.ShowcasePresenter;
import app.anon.HuaweiBulletinInitializer;
import app.anon.AnonUtils;
import app.anon.TrialScreenHelper;
import app.tags.TagManager;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.eula.EulaUtils;
import net.ixrino.NetworkUtils;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUnlocker;
import prefs.sync.PrefsUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NorveTroBrowserWithDrawer extends FileBrowserActivity implements AdLogic.AdEventCallback, DirectoryChooserFragment.SaveTarget {

    /**
     * Prefix for in-app navigation actions. Each GO_TO_* constant below appends a target name, and
     * handleLibraryIntent compares the full intent action against them. The prefix is built from
     * the package name when the class loads, so BaseApplication.get() must already return the
     * application by then.
     */
    public static final String ACTION_GO_TO_PREFIX = BaseApplication.get().getPackageName() + ".ACTION_GO_TO_";

    public static final String GO_TO_PICTURES_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "PICTURES");

    public static final String GO_TO_MUSIC_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "MUSIC");

    public static final String GO_TO_VIDEOS_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "VIDEOS");

    public static final String GO_TO_INTERNAL_ANALYZER_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "INTERNAL_ANALYZER");

    public static final String GO_TO_DOWNLOADS_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "DOWNLOADS");

    public static final String GO_TO_PC_FILE_TRANSFER_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "PC_FILE_TRANSFER");

    public static final String GO_TO_RECYCLE_BIN_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "RECYCLE_BIN");

    public static final String GO_TO_FAVORITES_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "FAVORITES");

    public static final String GO_TO_RECENTS_ACTION = AppHelpers.concatStrings(ACTION_GO_TO_PREFIX, "RECENTS");

    /**
     * A separate prefix for launcher-shortcut actions, matched only by handleShortcutIntent.
     * Because it differs from ACTION_GO_TO_PREFIX, a given action matches at most one of the two
     * handlers. This set has only four targets: no analyzer, recycle bin, favorites, recents or PC
     * transfer.
     */
    public static final String SHORTCUT_ACTION_GO_TO_PREFIX = BaseApplication.get().getPackageName() + ".SHORTCUT_ACTION_GO_TO_";

    public static final String SHORTCUT_GO_TO_PICTURES_ACTION = AppHelpers.concatStrings(SHORTCUT_ACTION_GO_TO_PREFIX, "PICTURES");

    public static final String SHORTCUT_GO_TO_MUSIC_ACTION = AppHelpers.concatStrings(SHORTCUT_ACTION_GO_TO_PREFIX, "MUSIC");

    public static final String SHORTCUT_GO_TO_VIDEOS_ACTION = AppHelpers.concatStrings(SHORTCUT_ACTION_GO_TO_PREFIX, "VIDEOS");

    public static final String SHORTCUT_GO_TO_DOWNLOADS_ACTION = AppHelpers.concatStrings(SHORTCUT_ACTION_GO_TO_PREFIX, "DOWNLOADS");

    /**
     * Created lazily in onResume when MonetizationUtils.enabled is set. isRemoteShareActive
     * reports false while it is still null.
     */
    public ConversionCredits remoteShareHelper;
    /**
     * Card controller, null until the first initAgitationBar call at the end of onResume. Every
     * reader null-checks it. Until it exists, onResume parks its rate-prompt decision in
     * cachedLicenseState.
     */
    public AgitationBarController browserController;
    /**
     * Found in onCreate. When the support action bar is a window decor bar, this toolbar becomes
     * the support action bar and is hidden. updateActionModeColors dereferences it, so it needs
     * onCreate to have run.
     */
    public Toolbar innerActionBar;
    @Nullable
    public AppBarLayout appBarLayout;
    /**
     * Mediation banner, built by reflection in onCreate. It stays null when the class named by
     * SmartAdFactory cannot be loaded or constructed. attachBanner casts it to FrameLayout, so
     * implementations must be FrameLayout views.
     */
    public BannerController bannerAd;
    /**
     * Mediation interstitial. When it exists and mediation is on, onAdEvent skips loading the
     * fallback AdLogic interstitial. showFullScreenAd prefers it whenever it is initialized.
     */
    public SmartInterstitialAd smartInterstitial;
    @NonNull
    public MusicTabsController drawerController2;
    public Button moveAnalyzerButton;
    public Button deleteAnalyzerButton;
    public View moveDeleteButtonsLayout;
    public View adBannerContainer;
    public TextView selectedItemsText;
    /**
     * Showcase hint created in onCreate with showcase id 5. Once that showcase has been shown,
     * onPreResume does nothing more. initAgitationBar links it to browserController on every call.
     */
    public AgitationBarItem hintHelper;
    /**
     * True when onCreate received ACTION_GET_CONTENT. Such a request is forwarded to NorveTroSaver
     * and this activity finishes.
     */
    public boolean getContentRequested;
    /**
     * Last premium state seen by refreshUi. onCreate seeds it, so the first refreshUi call only
     * forces a content reload if the license changed since creation.
     */
    public boolean isPremium = false;
    /**
     * Fallback interstitial loader, created on the first onAdEvent run. showFullScreenAd uses it
     * only after adListener reports that an ad has loaded.
     */
    public AdLogic interstitialAd = null;
    public final FileBrowserActivity.InterstitialAdListener2 adListener = new FileBrowserActivity.InterstitialAdListener2(this);
    /**
     * Wall-clock millis of the previous onAdEvent run. It is updated on every run, even a
     * throttled one, so loads stay at least one second apart.
     */
    public long lastInterstitialTime = 0L;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so a recreated activity does not
     * start onboarding again from onResume.
     */
    public boolean onBoardingCalled = false;
    public final MusicPlayerLogic musicPlayerLogic = new MusicPlayerLogic(this);
    /**
     * Suppresses the rate prompt for exactly one onResume, which clears it after reading. It is
     * set by the purchase results 1029 and 1030.
     */
    public boolean skipRateDialog = false;
    /** Set on the return from the go-premium screen (requests 1029 and 1030). */
    public boolean returnedFromPurchase = false;
    /**
     * attachBanner runs DrawerInitRunnable only when this has a value or mediation is off.
     */
    public Boolean bannerShown = null;
    /**
     * Read from EulaUtils in onCreate. It gates the subscription-key dialog in onResume and in the
     * onboarding result. In initAgitationBar it decides the skeleton card's conditionsReady the
     * first time.
     */
    public boolean eulaAccepted = false;
    /**
     * Cleared by onResume when it queues a trial screen. initAgitationBar then marks the trial
     * prompt bar as not eligible.
     */
    public boolean showFeaturedCard = true;
    /**
     * Set to false by onResume when the controller cannot take a rate decision yet. The first
     * initAgitationBar call replays it through requestShow once the controller exists.
     */
    public Boolean cachedLicenseState = null;
    /**
     * Set once a trial screen is queued, so onResume queues it at most once per activity instance.
     */
    public boolean premiumTrialChecked = false;
    /**
     * The pricing origin last applied. onResume compares it with LicenseManager's current value
     * and calls onLicenseChanged when they differ, and onLicenseChanged stores the new value
     * first.
     */
    public int licenseLevel = 0;
    /**
     * True while a delayed interstitial load is pending. The delayed task clears it on every path,
     * including when loading throws, so later onAdEvent calls can schedule again.
     */
    public boolean interstitialLoadScheduled = false;
    /**
     * Card containers bound while the controller had no current item. bindGoPremiumCard queues
     * them here instead of attaching them to the controller.
     */
    public List<ViewGroup> pendingCardViews = new ArrayList<>();

    /**
     * Rewrites a VIEW intent whose content URI has the Bluetooth settings authority into a file
     * URI for the bluetooth folder on external storage, keeping the MIME type. An intent without
     * data, with a non-content scheme, with another action or with another authority is left
     * untouched. handleDeepLink and onCreate both call it before the base class reads the intent.
     */
    public static void fixBluetoothIntent(@NonNull Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        if (!"content".equals(uri.getScheme())) {
            return;
        }
        if (!"android.intent.action.VIEW".equals(intent.getAction())) {
            return;
        }
        String authority = uri.getAuthority();
        if (!"com.android.settings.bluetooth".equals(authority)) {
            return;
        }
        File fl = new File(Environment.getExternalStorageDirectory(), "bluetooth");
        // setDataAndType is used because Intent.setData alone would clear the type that is passed
        // back in here.
        intent.setDataAndType(Uri.fromFile(fl), intent.getType());
    }

    /**
     * Starts the share-link screen for a single file and returns true. Without chat support, or
     * for a folder, it returns false and starts nothing. The entry URI is resolved to a content
     * URI where possible before the intent is built, and ShareArgs with the entry is attached
     * under "args".
     */
    public static boolean launchShareLink(@NonNull Activity activity, @NonNull FileEntry entry) {
        boolean chatSupported = OfflineFiles.isChatSupported();

        if (!chatSupported) {
            return false;
        }

        if (entry.isDirectory()) {
            return false;
        }

        Intent intent = AvatarView.ShareIntents.createShareLinkIntent(activity, UriOps.resolveContentUriOrSelf(entry.getUri(), true));

        ShareArgs shareArgs = new ShareArgs(entry, 0);
        intent.putExtra("args", shareArgs);
        intent.removeExtra("on_back_intent");

        CommonUtils.startActivitySafe(activity, intent);

        // The analytics event is sent only on the true path, after the launch has been attempted.
        Analytics.newEvent("share_link_counts").send();

        return true;
    }

    /**
     * Context-menu actions for entries go through BookmarkActionHandler, which checks the
     * bookmarks premium feature before passing items on.
     */
    @Override
    public ContextMenuHandler createPageFactory() {
        return new BookmarkActionHandler();
    }

    /**
     * Height left for content below the app bar: the coordinator height minus the app bar height.
     * Returns 0 when there is no app bar or it has not been laid out yet (height 0). Example: a
     * coordinator of 1800 px and an app bar of 200 px give 1600.
     */
    @Override
    public int A1() {
        LinearLayout appBarLayoutLocal = appBarLayout;
        return appBarLayoutLocal != null && appBarLayoutLocal.getHeight() > 0 ? findViewById(R.id.coordinator).getHeight() - appBarLayout.getHeight() : 0;
    }

    @Override
    public Button getDeleteButton() {
        return this.deleteAnalyzerButton;
    }

    /**
     * Handles an intent before the base class does. While onboarding should still show, everything
     * except the Bluetooth rewrite is skipped; the onboarding result (request 4) later replays the
     * library and shortcut actions and re-runs the launch intent. A music intent consumed by
     * musicPlayerLogic returns early, so neither fixBluetoothIntent nor the base handler runs for
     * it.
     */
    @Override
    public void handleDeepLink(Intent intent, @Nullable String prevDeepLink, boolean showAdvert, @Nullable String showAdRequest, @Nullable Uri prompt) {
        // Logs the arrival time, a description of the intent, the calling activity and the media
        // mount state under INTENT_RECEIVED.
        Logger2.log(-1, "INTENT_RECEIVED", AppHelpers.newBuilder(
                "NorveTroBrowserWithDrawer.onNewIntent(").
                append(SystemClock.elapsedRealtime()).
                append("): ").
                append(IntentFactory.describeIntent(intent)).
                append(" callingActivity: ").
                append(String.valueOf(this.getCallingActivity())).
                append(" ").
                append(MediaMountedReceiver.describeState()).
                toString()
        );
        if (!OnBoardingActivity.shouldShowOnboarding()) {
            this.handleLibraryIntent(intent);
            this.handleShortcutIntent(intent);
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                if ("go_premium".equals(data.getScheme()) || "go_premium_notification".equals(data.getScheme())) {
                    String authority = data.getHost();
                    boolean flagAuth;

                    flagAuth = !"promo_popup_50_gb".equalsIgnoreCase(authority)
                            && !"promo_popup_unused_files".equalsIgnoreCase(authority)
                            && !"promo_popup_50_gb_notification".equalsIgnoreCase(authority)
                            && !"promo_popup_3_months".equalsIgnoreCase(authority)
                            && !"promo_popup_personal".equalsIgnoreCase(authority)
                            && !"promo_popup_personal_notification".equalsIgnoreCase(authority)
                            && !GoPremiumDialog.Type.isUriSuffix(authority);

                    if (flagAuth) {
                        GoPremiumActivity.startGoPremiumFCActivity(this, authority);
                    }
                }
            }

            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(intent.getAction())) {
                // The home-fragment check is posted 10 ms later, so it runs after this handler and
                // the base class have finished with the intent.
                BaseApplication.mainHandler.postDelayed(new HomeFragmentCheckRunnable(this), 10L);
            }

            String action = intent.getAction();
            // For account URIs, the current song's entry is resolved through search, with the
            // song's folder as fallback. Without a current song or entry URI, the song's folder
            // opens directly.
            if (action != null && action.equals("ACTION_OPEN_FULLSCREEN")) {
                MusicPlayerLogic logic = this.musicPlayerLogic;
                Uri uri2 = MusicService.progressUri;
                Song currentSong = MusicService.getCurrentSong();

                if (uri2 != null && "account".equals(uri2.getScheme())) {

                    if (currentSong == null) {
                        logic.openUriInPlayer(uri2);
                    } else {
                        Uri uri3 = currentSong.getEntryUri();
                        if (uri3 == null) {
                            logic.openUriInPlayer(uri2);
                        } else {
                            // The search resolves asynchronously, and MusicUriCallback receives
                            // both the player logic and the folder URI to use if the search finds
                            // nothing.
                            UriOps.resolveSearchUri(uri3, new MusicUriCallback(logic, uri2));
                        }
                    }
                } else {
                    logic.openUriInPlayer(uri2);
                }
            }

            // A consumed music intent ends handling here, before the CONFIRM_APK_SESSION check and
            // the base deep-link handling.
            if (this.musicPlayerLogic.handleIntent(intent)) {
                return;
            }

            // The nested EXTRA_INTENT is launched only when the intent targets the Private alias
            // of this class. getComponent() is dereferenced, so a CONFIRM_APK_SESSION intent must
            // name a component.
            if ("CONFIRM_APK_SESSION".equals(action) && Debug.check(
                    "com.fenlerel.files.NorveTroBrowserWithDrawer.Private".
                            equals(intent.getComponent().getClassName()))) {
                CommonUtils.startActivitySafe(this, (Intent) intent.getParcelableExtra("android.intent.extra.INTENT"));
            }
        }

        // Runs whether or not onboarding is pending, so the base handler always sees the file form
        // of a Bluetooth share.
        fixBluetoothIntent(intent);

        super.handleDeepLink(intent, prevDeepLink, showAdvert, showAdRequest, prompt);
    }

    @Override
    public DirActionModeController createToolbarController(FileBrowserActivity activity) {
        return new DirActionModeController(this);
    }

    /**
     * Called before a URI opens. The library loader cache is closed unless the target is a lib or
     * deepsearch URI, the root, one of the two backup URIs, or a category folder opened from a
     * tab, so those targets keep the cached library data. Example: opening a plain folder closes
     * the cache, while opening a lib URI keeps it. args may be null.
     */
    @Override
    public void onPrepareOpen(Bundle args, Uri uri) {
        final boolean openCategoryDir = args != null && args.getBoolean("category_folders_tab_dir_open", false);

        boolean searchQueryUri = "lib".equals(uri.getScheme());

        boolean deepSearch = "deepsearch".equals(uri.getScheme());

        if (!searchQueryUri
                && !deepSearch
                && !FileEntry.rootUri.equals(uri)
                && !FileEntry.backupUri.equals(uri)
                && !FileEntry.backupFoldersUri.equals(uri)
                && !openCategoryDir) {
            LibraryLoader2.closeCache("FBA.onUriClick()");
        }
    }

    /**
     * Records the opened file in the shared recents store. The store takes the name before the
     * URI, and the extra flag before the MIME type is always false from here.
     */
    @Override
    public void addRecentFile(String fileUri, String fileName, String extension, long size, boolean isShared, String mimeType) {
        RecentFilesStore.INSTANCE.addRecent(fileName, fileUri, extension, size, isShared, false, mimeType);
    }

    /**
     * Stops the music service only when it exists and is not playing, so playback that is still
     * running survives the exit. The exit screen showing other apps opens only when the device is
     * online and the remote tag display_our_apps_on_app_exit is true; its extra asks it to remove
     * the task when it is dismissed.
     */
    @Override
    public void onAppExit() {
        if (MusicService.instance != null && !MusicService.isPlaying) {
            MusicService.clearNotification();
            MusicService.stopService();
        }
        if (NetworkUtils.isConnected() && TagManager.getBoolean("display_our_apps_on_app_exit", false)) {
            Intent intent = new Intent(this, OurAppsExitActivity.class);
            intent.putExtra("REMOVE_TASK_ON_DISMISS", true);
            startActivity(intent);
        }
    }

    @Override
    public void onAppLinkCheck() {
        BaseApplication.getLoginService().refreshUser();
    }

    /**
     * Toggles the search overlay. Showing makes the search layout and results visible and, on wide
     * screens, hides the breadcrumbs; hiding reverses all three. On narrow screens the breadcrumbs
     * are left alone here, because applyLocation sets them right after calling this with false.
     */
    @Override
    public void setAdVisibilityPending(boolean show) {
        if (show) {
            if (DialogUtils.isWideScreen(this, false)) {
                this.setBreadcrumbsVisible(false);
            }

            this.searchLayout.setVisibility(View.VISIBLE);
            this.searchResultsView.setVisibility(View.VISIBLE);
        } else {
            if (DialogUtils.isWideScreen(this, false)) {
                this.setBreadcrumbsVisible(true);
            }

            this.searchLayout.setVisibility(View.GONE);
            this.searchResultsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateAdBanner() {
        // Deferred until tags are ready, because the mediation setting comes from them. With
        // mediation on and a mediation banner present, the base banner update is skipped;
        // otherwise the base class updates the banner.
        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {

                boolean isMediationEnabled = AdUtils.isMediationEnabled();

                if (isMediationEnabled) {
                    BannerController controller;
                    controller = NorveTroBrowserWithDrawer.this.bannerAd;

                    if (controller != null) {
                        return;
                    }
                }

                NorveTroBrowserWithDrawer.super.updateAdBanner();
            }
        }, this);
    }

    /**
     * Refreshes the card only when the controller exists, is not hidden and its current item is a
     * GoPremiumShuffleAgitation. Any other kind of card is left as it is.
     */
    @Override
    public void refreshGoPremiumCard() {
        AgitationBarController controller = browserController;
        if (controller == null) {
            return;
        }
        if (controller.hidden) {
            return;
        }
        AgitationBarView bar = controller.currentItem;
        if (bar instanceof GoPremiumShuffleAgitation) {
            bar.refresh();
        }
    }

    @Override
    public AgitationBar.Controller getAgitationBarController() {
        return browserController;
    }

    /**
     * Schedules a load of the fallback interstitial once tags are ready. The AdLogic is created on
     * first use, and loading is skipped while the mediation interstitial is in use. A load is
     * posted for 3 s later only when none is pending and at least 1000 ms passed since the
     * previous call. Example: calls at t, t+500 ms and t+2000 ms schedule one load; the second
     * call is too close, and the third finds the load still pending.
     */
    @Override
    public synchronized void onAdEvent() {
        // The synchronized modifier guards only the posting of this runnable; the body runs later
        // on the TagManager callback.
        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                NorveTroBrowserWithDrawer drawer = NorveTroBrowserWithDrawer.this;
                if (drawer.interstitialAd == null) {
                    drawer.interstitialAd = AdUtils.createAdLogic(AdvertisingApi.AdType.INTERSTITIAL);
                }
                if (!AdUtils.isMediationEnabled() || NorveTroBrowserWithDrawer.this.smartInterstitial == null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    NorveTroBrowserWithDrawer browser = NorveTroBrowserWithDrawer.this;
                    long lastTime = browser.lastInterstitialTime;
                    browser.lastInterstitialTime = currentTimeMillis;
                    // load at most once per second, delayed by 3 seconds
                    if (!browser.interstitialLoadScheduled && currentTimeMillis - lastTime >= 1000L) {
                        browser.interstitialLoadScheduled = true;
                        BaseApplication.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The ad is requested only when the current config result is
                                    // valid and interstitialAd is non-null. Any exception is
                                    // swallowed, so the pending flag below is still cleared.
                                    AdLogic.AdSpec adInfo = AdUtils.getInterstitialResult();
                                    String adDescription = ((AdUtils.AdResult) adInfo).adProvider + "/" + ((AdUtils.AdResult) adInfo).adUnitId + "/"
                                            + ((AdUtils.AdResult) adInfo).adUnitId2;
                                    if (((AdUtils.AdResult) adInfo).isValid()) {
                                        String logMessage = "adLg: " + NorveTroBrowserWithDrawer.this.interstitialAd;
                                        NorveTroBrowserWithDrawer activity = NorveTroBrowserWithDrawer.this;
                                        AdLogic logic = activity.interstitialAd;
                                        if (logic != null) {
                                            logic.createInterstitialAd(activity, adInfo, activity.adListener);
                                        }
                                    }
                                } catch (Throwable ignored) {}
                                // Cleared on every path, success or failure, so the next onAdEvent
                                // can schedule a load again.
                                NorveTroBrowserWithDrawer.this.interstitialLoadScheduled = false;
                            }
                        }, 3000L);
                    }
                }
            }
        }, this);
    }

    @Override
    public void attachBanner() {
        // With mediation on, the banner view is added to ad_banner_container only if it is not
        // attached yet, so repeated calls do not add it twice.
        if (AdUtils.isMediationEnabled()) {
            BannerController banner = this.bannerAd;
            if (banner != null && !banner.isBannerAttached()) {
                ((FrameLayout) findViewById(R.id.ad_banner_container)).addView((FrameLayout) this.bannerAd);
            }
        }
        // DrawerInitRunnable is deferred until tags are ready, and runs only when bannerShown has
        // a value or mediation is off.
        if (bannerShown != null || !AdUtils.isMediationEnabled()) {
            TagManager.runWhenReady(new DrawerInitRunnable(this), this);
        }
    }

    /**
     * Binds the current card into a container and returns it. Returns null when there is no
     * controller, or when the controller is hidden and force is false. A null group is replaced by
     * a freshly inflated full-size card layout. Without a current item the container is returned
     * unbound and queued in pendingCardViews instead of being attached.
     */
    @Override
    @Nullable
    public ViewGroup bindGoPremiumCard(@Nullable ViewGroup group, boolean force) {
        AgitationBarController controller = browserController;
        AgitationBarView barView = null;
        if (controller == null) {
            return null;
        }
        if (!force && controller != null && controller.hidden) {
            return null;
        }
        if (group == null) {
            group = (ViewGroup) getLayoutInflater().inflate(R.layout.fb_go_premium_card, null);
            group.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        }
        AgitationBarController controller1 = browserController;
        if (controller1 != null) {
            barView = controller1.currentItem;
            Fragment fragment = getCurrentFragment();
            // Inside a vault folder, a shuffle card is tagged with the source VaultFilesLeft
            // before onBindView, so the bound card already carries it.
            if (barView instanceof GoPremiumShuffleAgitation && fragment instanceof BasicDirFragment
                    && VaultState.isInVault(((BasicDirFragment) fragment).getUri2())) {
                ((GoPremiumShuffleAgitation) barView).setSource("VaultFilesLeft");
            }
        }
        if (barView != null) {
            barView.onBindView(group);
            browserController.attachCardView(group, false);
        } else {
            pendingCardViews.add(group);
        }
        return group;
    }

    /**
     * While action mode is on, the action-mode view, the app bar, the inner toolbar and a decor
     * action bar get the action-mode colour; otherwise they get the toolbar colour. On API 21 and
     * above the status bar colour is switched the same way.
     */
    @Override
    public void updateActionModeColors(boolean actionModeOn, ActionMode mode) {
        Resources.Theme theme = getTheme();
        int color = ContextCompat.getColor(this, R.color.ms_toolbarColor);
        int actionModeColor = ContextCompat.getColor(this, R.color.color_2196f3_585858);
        if (actionModeOn) {
            color = actionModeColor;
        }
        // StandaloneActionMode keeps its bar in the private field mContextView, which is read by
        // reflection. A missing field or another mode class only leads to a logged exception or a
        // failed check, and the other views are still coloured.
        if (Debug.checkWithInfo(mode instanceof StandaloneActionMode, mode != null ? mode.getClass() : "<null>")) {
            try {
                Field declaredField = StandaloneActionMode.class.getDeclaredField("mContextView");
                declaredField.setAccessible(true);
                ((View) declaredField.get(mode)).setBackgroundColor(color);
            } catch (Throwable e) {
                Debug.logException(e);
            }
        }
        LinearLayout layout = appBarLayout;
        if (layout != null) {
            layout.setBackgroundColor(color);
        }
        // innerActionBar is assigned in onCreate, so this method must not run before onCreate.
        innerActionBar.setBackgroundColor(color);
        if (getSupportActionBar() instanceof WindowDecorActionBar) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
        // Window.setStatusBarColor needs API 21, so older devices stop here.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        theme.resolveAttribute(R.attr.fb_action_mode_status_bar_color, new TypedValue(), true);
        // Outside action mode the status bar gets a fixed colour, chosen by whether the current
        // theme is light.
        int defaultStatusBarColor = ThemeHelper.isLightTheme(this) ? -3421237 : -14277082;
        int actionModeStatusBarColor = ContextCompat.getColor(this, R.color.color_3887dd_333333);
        getWindow().setStatusBarColor(actionModeOn ? actionModeStatusBarColor : defaultStatusBarColor);
    }

    @Override
    public void updateAdVisibility(boolean show) {
        // With mediation on the call is dropped and no banner visibility changes here; otherwise
        // the base class applies it once tags are ready.
        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (!AdUtils.isMediationEnabled()) {
                    NorveTroBrowserWithDrawer.super.updateAdVisibility(show);
                }
            }
        }, this);
    }

    /**
     * Handles toolbar menu items rather than the back key. A DirFragment logs the item first, then
     * a VaultMenuHost fragment may consume it, and only then do the built-in actions run: new
     * folder, upload, or a new document, PDF, presentation or spreadsheet.
     */
    @Override
    public void handleBack(final MenuItem item) {
        int itemId = item.getItemId();

        Fragment fragment = this.getCurrentFragment();
        boolean isDirFragment = fragment instanceof DirFragment;
        if (isDirFragment) {
            boolean skipRelevant = true;
            ((DirFragment) fragment).logMenuAction(itemId, false, skipRelevant);
        }

        if (fragment instanceof VaultMenuHost) {
            VaultMenuHost h = (VaultMenuHost) fragment;
            if (h.canHandleKey(itemId)) {
                return;
            }
        }

        // A new folder can only be created in a DirFragment; any other fragment fails the check
        // and nothing happens.
        if (itemId == R.id.menu_new_folder) {
            if (!Debug.check(isDirFragment)) {
                return;
            } else {
                ((DirFragment) fragment).createNewFolder();
            }

            return;
        }

        // Upload needs a current account, and without one the method returns silently. The chooser
        // picks several local files to send to that account, starting at FileSaver's default
        // location, with archive browsing turned off. This activity is the chooser's SaveTarget:
        // saveTo forwards a pick to onFileSelected, which uploads through saveEntries.
        if (itemId == R.id.fb_upload_file) {
            Analytics.newEvent("upload_to_drive").send();
            FileEntry currentAccount = OfflineFiles.getCurrentAccount();
            boolean isEmpty = currentAccount == null;

            if (Debug.checkSilently(isEmpty)) {
                return;
            }

            Uri currentAccountUri = currentAccount.getUri();
            Uri destUri = FileSaver.getDefaultUri("null");

            ChooserArgs chooserArgs = DirectoryChooserFragment.createArgs(ChooserMode.PickMultipleFiles, destUri, false, null, currentAccountUri);

            chooserArgs.browseArchives = false;

            DirectoryChooserFragment.newInstance(chooserArgs).showFromActivity(this);

            return;
        }

        String nameLocal;
        String currentMime;

        switch (itemId) {
            case R.id.fb_new_doc:
                nameLocal = "Documents";
                currentMime = "application/doc";

                break;
            // A new PDF goes through a scanner app. If a known scanner package is installed, its
            // scan activity starts for request 13, and the market page opens if that activity is
            // missing. Otherwise an install offer built from the scanner market URL is shown.
            // Nothing happens without a fragment activity or a market URL, and this case always
            // returns.
            case R.id.fb_new_pdf: {
                FragmentActivity currentActivity;

                if (fragment != null) {
                    currentActivity = fragment.getActivity();
                } else {
                    currentActivity = null;
                }

                if (currentActivity != null && OverlayConfig.getScannerMarketUrl() != null) {
                    String scannerPackageNameLocal = ActivityUtils.findInstalledPackage(KnownAppPackages.MOBISCANNER_PACKAGES);

                    if (scannerPackageNameLocal != null) {
                        // The action and component both come from the installed package name.
                        // Example: package p gives action p.action.SCAN and activity
                        // p.ScanActivity.
                        Intent intent = new Intent(AppHelpers.concatStrings(scannerPackageNameLocal, ".action.SCAN"));
                        ComponentName comp = new ComponentName(scannerPackageNameLocal, AppHelpers
                                .concatStrings(scannerPackageNameLocal, ".ScanActivity"));
                        intent.setComponent(comp);

                        try {
                            currentActivity.startActivityForResult(intent, 13);
                        } catch (ActivityNotFoundException e) {
                            ActivityUtils.openMarket(scannerPackageNameLocal);
                        }
                    } else {
                        // The UTM source is computed for 13, the same number used as the scan
                        // request code above.
                        String scannerUrl = MonetizationUtils.appendUtmParams(OverlayConfig.getScannerMarketUrl(), MonetizationUtils.getActionSourceName(13));
                        // An empty URL after appending the parameters shows no offer.
                        if (!TextUtils.isEmpty(scannerUrl)) {
                            Intent intent = IntentFactory.createInstallOfferIntent(Uri.parse(scannerUrl), null, false, BaseApplication.get()
                                            .getString(R.string.pdf_extra_string),
                                    R.drawable.pdf_icon);
                            intent.putExtra("com.fenlerel.producttitle", BaseApplication.get().getString(R.string.scan_with_pdf_extra));
                            intent.putExtra("com.fenlerel.productdescription", BaseApplication.get().getString(R.string.install_to_scan));
                            CommonUtils.startActivitySafe(currentActivity, intent);
                        }
                    }
                }
                return;
            }
            case R.id.fb_new_pres:
                nameLocal = "Presentation";
                currentMime = "application/powerpoint";

                break;
            case R.id.fb_new_spread:
                nameLocal = "Spreadsheet";
                currentMime = "application/msexcel";

                break;
            default:
                // Any other item id is reported and ignored.
                Debug.reportUnexpected(itemId);
                return;
        }

        // New documents, presentations and spreadsheets try three paths in turn. An office package
        // at version 17603 or later opens its own browser in the category named by nameLocal, with
        // the current folder as the save path. With no office package at all, the office app URL
        // is opened. An older office package gets a NEW_DOCUMENT intent typed with currentMime.
        String[] officePackages = KnownAppPackages.getOfficePackages();
        String officePackage = ActivityUtils.findPackageWithMinVersion(officePackages, 17603);

        if (officePackage != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(officePackage, Component.OfficeFileBrowser.launcherName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The category travels as the URI authority. Example: fb_new_pres gives
            // osHomeModuleUri with authority Presentation.
            intent.setData(FileEntry.osHomeModuleUri.buildUpon().authority(nameLocal).build());
            // The current fragment is cast to FileFilterListener, so this path needs a fragment
            // that implements it.
            intent.putExtra("save_as_path", ((FileFilterHost.FileFilterListener) this.getCurrentFragment()).getUri2());
            CommonUtils.startActivityFromApp(intent);

            return;
        }

        officePackage = ActivityUtils.findPackageWithMinVersion(officePackages, -1);

        if (officePackage == null) {
            String url = OverlayConfig.getOfficeAppUrl();
            // Without an office app URL nothing opens, and the check stays silent.
            if (Debug.checkSilently(url == null)) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtils.startActivityFromApp(intent);

            return;
        }

        String officeEditorLauncher = "com.fenlerel.office.EditorLauncher";
        ComponentName comp = new ComponentName(officePackage, officeEditorLauncher);
        Intent intent = new Intent("com.fenlerel.office.OfficeIntent.NEW_DOCUMENT").setComponent(comp);
        // On this path only the MIME type tells a document, a presentation and a spreadsheet
        // apart.
        intent.setDataAndType(Uri.parse("foo://"), currentMime);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Launch failures are reported instead of being thrown to the menu caller.
            CommonUtils.startActivityFromApp(intent);
        } catch (Throwable e) {
            Debug.reportException(e);
        }

    }

    @Override
    public Uri getHomeUri() {
        // Home is the root URI, which createFragment maps to MelveTorFragment.
        return FileEntry.rootUri;
    }

    /**
     * Once showcase 5 has been shown, nothing else happens. Otherwise the hint gets the drawer
     * event listener and is notified, and PendingActionRunnable is posted 100 ms later, after
     * resuming continues. hintHelper must already exist, which onCreate ensures.
     */
    @Override
    public void onPreResume() {
        if (AgitationBarItem.isShowcaseShown(5)) {
            return;
        }
        AgitationBarItem agitationBarItem = this.hintHelper;
        agitationBarItem.conditionsListener = DrawerEventListener.INSTANCE;
        agitationBarItem.notifyListener();
        BaseApplication.mainHandler.postDelayed(new PendingActionRunnable(this), 100L);
    }

    @Override
    public boolean shareLink(@NonNull final FileEntry entry) {
        // Applies the same checks as launchShareLink: false for a folder or when chat is
        // unsupported.
        final boolean result = launchShareLink(this, entry);
        return result;
    }

    /**
     * Returns a go-premium list entry when shouldShowGoPremiumCard allows it, and null otherwise.
     */
    @Override
    public FileEntry createGoPremiumEntry() {
        if (shouldShowGoPremiumCard()) {
            return new GoPremiumCard("gopremium", 0);
        }
        return null;
    }

    @Override
    public Fragment createFragment(Uri uri, @Nullable Bundle bundle) {
        // getQueryParameter returns an empty string for a parameter without a value, so any
        // largestFolders parameter selects the analyzer fragment before every other check.
        if (uri.getQueryParameter("largestFolders") != null) {
            return new LargestFoldersFragment();
        }
        if (FileEntry.rootUri.equals(uri)) {
            return new MelveTorFragment();
        }
        if (!"go_premium://".equals(uri.toString()) && !"go_premium_notification://".equals(uri.toString())) {
            if (FileEntry.settingsUri.equals(uri)) {
                return new FileBrowserSettings();
            }
            if (FileEntry.backupUri.equals(uri)) {
                return new BackupSettingsFragment();
            }
            if (FileEntry.backupFoldersUri.equals(uri)) {
                return new BackupDirSettingsFragment();
            }
            if (FileEntry.remoteResourcesPromptUri.equals(uri)) {
                // The flag is set before onboarding starts with request 4, so onboarding can show
                // the remote-resources page; onActivityResult handles its result.
                RemoteResourcesFragment.setShouldShow(true);
                startActivityForResult(new Intent(this, OnBoardingActivity.class), 4);
                return new DummyFragment();
            }
            if (FileEntry.helpFeedbackUri.equals(uri)) {
                return new HelpAndFeedback();
            }
            if ("go_premium_notification".equalsIgnoreCase(uri.getScheme())) {
                if (!"promo_popup_50_gb".equalsIgnoreCase(uri.getHost())
                        && !"promo_popup_50_gb_notification".equalsIgnoreCase(uri.getHost())) {
                    if ("promo_popup_unused_files".equalsIgnoreCase(uri.getHost())) {
                        GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_UNUSED_FILES, uri)
                                .show(getSupportFragmentManager(), "premiumPopupTag");
                    } else if ("promo_popup_3_months".equalsIgnoreCase(uri.getHost())) {
                        GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_3_MONTHS, uri)
                                .show(getSupportFragmentManager(), "premiumPopupTag");
                    } else if (!"promo_popup_personal".equalsIgnoreCase(uri.getHost())
                            && !"promo_popup_personal_notification".equalsIgnoreCase(uri.getHost())) {
                        if (GoPremiumDialog.Type.isUriSuffix(uri.getHost())) {
                            GoPremiumActivity.startGoPremiumFCActivity(this, uri.getAuthority() != null ? uri.getAuthority() : "");
                        } else if (TextUtils.isEmpty(uri.getHost())) {
                            Debug.assertFailed();
                        }
                    } else {
                        GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_PERSONAL, uri)
                                .initPromotion(uri, getSupportFragmentManager());
                    }
                } else {
                    GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_5_GB, uri)
                            .show(getSupportFragmentManager(), "premiumPopupTag");
                }
                return new DummyFragment();
            }
            // These scheme checks dereference getScheme(), so any URI reaching them needs a
            // scheme. Inside the vault nothing more happens; otherwise an unlock is requested and
            // VaultEnableCallback continues after it.
            if (uri.getScheme().equals("vault")) {
                if (VaultState.isInVault(currentLocation.uri)) {
                    return new DummyFragment();
                }
                VaultUnlocker.requestUnlock(this, new VaultEnableCallback(this));
                return new DummyFragment();
            }
            if ("PersonalPromo".equalsIgnoreCase(uri.getLastPathSegment())) {
                GoPremiumPopupDialog.newInstance(GoPremiumPopupDialog.Type.PREMIUM_POPUP_PERSONAL, uri)
                        .initPromotion(uri, getSupportFragmentManager());
                return new DummyFragment();
            }
            if (uri.getScheme().equals("screenshots")) {
                // Screenshots redirect to the screenshots location and keep the caller's bundle.
                openUri(Locations.getScreenshotsUri(), null, bundle);
                return new DummyFragment();
            }
            return super.createFragment(uri, bundle);
        }
        if (OverlayConfig.isGoPremiumEnabled()) {
            boolean fromNotification = "go_premium_notification://".equals(uri.toString());
            LicenseLevel level = LicenseManager.getInstance().licenseInfo.level;
            LicenseLevel pro = LicenseLevel.pro;
            startGoPremium(fromNotification ? "Personal promo notification" : "Convert pro to premium", null);
        }
        return new DummyFragment();
    }

    /**
     * Folder picks are not expected from the choosers this activity opens: the assertion fires and
     * true is returned.
     */
    @Override
    public boolean onFolderSelected(Uri folderUri) {
        Debug.assertFailed();
        return true;
    }

    /**
     * Runs before every launch. It increments num_launches in the rate-dialog prefs (opening them
     * on first use and ignoring write failures). It marks the intent with
     * show_advert_request_extra -5 when ads are on, the interstitial config is valid and
     * interstitials on open are allowed. It adds launch-adjacent plus new-task flags in
     * multi-window mode on API 24 and above, and a new-task flag for iwork types.
     */
    @Override
    public void startActivityWithFallback(Intent intent, String err) {
        Logger2.log(Log.DEBUG, "RateDialog", "incrementNumLaunches");
        if (RateDialog.prefs == null) {
            RateDialog.prefs = PrefsUtil.getPrefs("rate_dialog_prefs");
        }
        try {
            int numLaunches = RateDialog.prefs.getInt("num_launches", 0) + 1;
            PrefsUtil.putInt(RateDialog.prefs, "num_launches", numLaunches);
        } catch (Throwable ignored) {}

        // Evaluation stops at the first false term, so the interstitial config is read only when
        // ads are enabled.
        boolean shouldShowInterstitial = AdUtils.isAdsEnabled() && ((AdUtils.AdResult) AdUtils.getInterstitialResult()).isValid() && FileBrowserActivity.shouldShowInterstitialOnOpen(this);

        if (shouldShowInterstitial) {
            intent.putExtra("show_advert_request_extra", -5);
        }

        if (Build.VERSION.SDK_INT >= 24 && this.isInMultiWindowMode()) {
            // FLAG_ACTIVITY_LAUNCH_ADJACENT is combined with NEW_TASK, which split-screen launches
            // need.
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (intent.getType() != null && intent.getType().contains("application/x-iwork")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivityWithFallback(intent, err);
    }

    /**
     * A null or empty tag uses the two-argument start. Otherwise the tag and feature are passed,
     * with null as the second argument.
     */
    @Override
    public void startGoPremium(@NonNull String feature, @Nullable String tag) {
        if (TextUtils.isEmpty(tag)) {
            GoPremiumFC.start(this, feature);
        } else {
            GoPremiumFC.start(this, null, tag, feature);
        }

    }

    /**
     * A grid DirFragment with an active selection gives the entry a span of 4; every other case
     * spans 1.
     */
    @Override
    public int getColumnSpan(FileEntry entry) {
        Fragment fragment = this.getCurrentFragment();
        if (fragment instanceof DirFragment && ((DirFragment) fragment).viewMode == DirViewMode.Grid
                && ((DirFragment) fragment).isSelectionActive()) {
            return 4;
        }
        return 1;
    }

    @Override
    public boolean isSelectionActive() {
        Fragment fragment = this.getCurrentFragment();
        // True only when the current fragment is a DirFragment with an active selection.
        return fragment instanceof DirFragment && ((DirFragment) fragment).isSelectionActive() ? true : false;
    }

    /**
     * A null intent or action does nothing. Analyzer, recycle bin and favorites need the home
     * fragment. When it is current, the action is stored and run at once only if its items are
     * already loaded. Otherwise a lifecycle callback waits for it, and home is opened when
     * another fragment is current.
     */
    public final void handleLibraryIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Uri uriToGo = null;
            String action = intent.getAction();

            // Pictures, music, videos, downloads and recents map to a URI that is opened at the
            // end. PC file transfer starts its own activity and opens nothing.
            if (action.equals(GO_TO_PICTURES_ACTION)) {
                uriToGo = LibraryType.image.uri;
            } else if (action.equals(GO_TO_MUSIC_ACTION)) {
                uriToGo = LibraryType.audio.uri;
            } else if (action.equals(GO_TO_VIDEOS_ACTION)) {
                uriToGo = LibraryType.video.uri;
            } else if (action.equals(GO_TO_DOWNLOADS_ACTION)) {
                uriToGo = Locations.getDownloadsUri();
            } else if (action.equals(GO_TO_RECENTS_ACTION)) {
                uriToGo = FileEntry.srfUri;
            } else if (action.equals(GO_TO_PC_FILE_TRANSFER_ACTION)) {
                Intent pcftIntent = new Intent(this, PcftActivity.class);
                startActivity(pcftIntent);
            } else if (action.equals(GO_TO_INTERNAL_ANALYZER_ACTION) || action.equals(GO_TO_RECYCLE_BIN_ACTION) || action
                    .equals(GO_TO_FAVORITES_ACTION)) {
                Fragment current = this.getCurrentFragment();
                if (current instanceof MelveTorFragment) {
                    MelveTorFragment fragment = (MelveTorFragment) current;
                    fragment.pendingAction = action;

                    if (fragment.items.size() > 0) {
                        fragment.handlePendingAction();
                    }
                } else {
                    HomeFragmentAttachCallback attachCallback = new HomeFragmentAttachCallback(this, action);
                    // The callback is registered without recursion, so only events of top-level
                    // fragments reach it and not those of child fragments.
                    this.getSupportFragmentManager().registerFragmentLifecycleCallbacks(attachCallback, false);
                    if (current != null) {
                        uriToGo = FileEntry.rootUri;
                    }
                }
            }

            if (uriToGo != null) {
                openUri(uriToGo, null, null);
            }

        }

    }

    /**
     * Clears the selection on every list load. Then, on narrow screens in a sortable DirFragment
     * whose app bar is at least partly visible, ExpandAppBarRunnable is posted so the app bar
     * expands after this call returns.
     */
    @Override
    public void onListLoaded() {
        Fragment fragment = this.getCurrentFragment();
        clearSelection();

        if (fragment instanceof DirFragment) {
            DirFragment dirFragment = (DirFragment) fragment;
            if (dirFragment.supportsSorting() && !DialogUtils.isWideScreen(this, false)) {
                AppBarLayout appBarLayoutLocal = (AppBarLayout) findViewById(R.id.app_bar_layout);
                Rect rect = new Rect();

                if (appBarLayoutLocal != null && appBarLayoutLocal.getLocalVisibleRect(rect)) {
                    BaseApplication.mainHandler.post(new ExpandAppBarRunnable(appBarLayoutLocal));
                }
            }
        }

    }

    /**
     * Launcher shortcuts map to four library locations: pictures, videos, music and downloads. A
     * null intent, a null action or an unmatched action does nothing. It is called next to
     * handleLibraryIntent from handleDeepLink and from the onboarding result.
     */
    public final void handleShortcutIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Uri uri = null;
            String action = intent.getAction();

            if (action.equals(SHORTCUT_GO_TO_PICTURES_ACTION)) {
                uri = LibraryType.image.uri;
            } else if (action.equals(SHORTCUT_GO_TO_VIDEOS_ACTION)) {
                uri = LibraryType.video.uri;
            } else if (action.equals(SHORTCUT_GO_TO_MUSIC_ACTION)) {
                uri = LibraryType.audio.uri;
            } else if (action.equals(SHORTCUT_GO_TO_DOWNLOADS_ACTION)) {
                uri = Locations.getDownloadsUri();
            }

            if (uri != null) {
                openUri(uri, null, null);
            }

        }

    }

    /**
     * True when the controller has a current card. Otherwise a skeleton card may take its place,
     * but only if the controller is not hidden, the user is not premium, the
     * trialPopupWearOutTimer tag is not exactly 0, and the showSkeletonCard pref is true. Example:
     * the tag unset (-1), a free user and the pref true give true; a tag of 0 gives false.
     */
    public boolean shouldShowGoPremiumCard() {

        AgitationBarController cardAd2 = this.browserController;
        boolean goPremiumCardResult = cardAd2 != null && cardAd2.currentItem != null;

        if (!goPremiumCardResult) {
            boolean shouldShowSkeletonCard = ((cardAd2 != null && cardAd2.hidden) ||
                    LicenseManager.getInstance().isPremium() ||
                    TagManager.getFloat("trialPopupWearOutTimer", -1.0f) == 0.0f) ? false : AgitationBarController.getSharedPrefs().getBoolean("showSkeletonCard", false);

            goPremiumCardResult = shouldShowSkeletonCard;
        }

        return goPremiumCardResult;
    }

    @Override
    public FileOpenListener createFileOpenListener() {
        return new NorveTroOpenListener(this);
    }

    @Override
    public boolean isRemoteShareActive() {
        // Without a helper, which is the case until onResume creates one, remote share counts as
        // inactive.
        ConversionCredits credits = remoteShareHelper;
        if (credits != null) {
            return credits.isActive();
        }
        return false;
    }

    /**
     * When the activity was entered through the UsbActivity alias but no USB storage is present,
     * the launcher component is reported instead. A null from the base class is passed through
     * unchanged.
     */
    @Override
    public ComponentName getComponentName() {
        ComponentName res = super.getComponentName();
        if (res == null) {
            return null;
        }
        if ("com.fenlerel.fc.UsbActivity".equals(res.getClassName()) && !MediaMountedReceiver.hasUsbStorage()) {
            return ActivityUtils.getLauncherComponent();
        }
        return res;
    }

    /**
     * Updates the analyzer's selected-count text. Move and delete are enabled only for a positive
     * count, and zero or a negative count shows the zero plural.
     */
    @Override
    public void onSelectionCountChanged(int selectedItems) {
        boolean thereAreSelectedItems = selectedItems > 0;

        if (thereAreSelectedItems) {
            this.selectedItemsText.setText(this.getResources().getQuantityString(R.plurals.items_selected, selectedItems, selectedItems));

        } else {
            this.selectedItemsText.setText(this.getResources().getQuantityString(R.plurals.items_selected, 0, 0));
        }

        this.deleteAnalyzerButton.setEnabled(thereAreSelectedItems);
        this.moveAnalyzerButton.setEnabled(thereAreSelectedItems);
    }

    /**
     * Shows or hides the breadcrumbs and sets the app bar height to the breadcrumbs height or to 0
     * to match. It then calls setBreadcrumbsScrollFlags(!show): hidden breadcrumbs get flags 0,
     * and shown ones get 21 because the app bar height is now positive. Without an app bar only
     * the visibility changes.
     */
    public void setBreadcrumbsVisible(boolean show) {
        this.breadCrumbs.setVisibility(show ? View.VISIBLE : View.GONE);

        if (this.appBarLayout != null) {
            ViewGroup.LayoutParams layoutParams = this.appBarLayout.getLayoutParams();
            int plusHeight = show ? BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.breadcrumbs_height) : 0;
            layoutParams.height = plusHeight;

            this.appBarLayout.setLayoutParams(layoutParams);

            setBreadcrumbsScrollFlags(!show);
        }
    }

    /**
     * Runs at the end of every onResume. The first call builds the controller, starts its
     * message-center item, replays any cachedLicenseState, and sets the theme, vault and new-items
     * hints ready unless the user just returned from purchase. Every call then links hintHelper to
     * the controller, settles the skeleton card the first time, and marks the trial prompt bar
     * eligible according to showFeaturedCard.
     */
    @Override
    public void initAgitationBar() {
        if (this.browserController == null) {
            DrawerCallbacks callbacks = new DrawerCallbacks(this);
            this.browserController = new AgitationBarController(this, callbacks);
            AgitationBarController controller = this.browserController;
            controller.ensureRecommendView();
            MessageCenterAgitation recommendItem = controller.recommendItem;

            // The started flag and showDialog run under the item's own lock, so no other holder of
            // that lock sees one without the other.
            synchronized (recommendItem) {
                recommendItem.started = true;
                recommendItem.showDialog();
            }

            if (this.cachedLicenseState != null) {
                AgitationBarController browser = browserController;

                Boolean isPremium = this.cachedLicenseState;
                browser.requestShow(isPremium);
            }

            AgitationBarController controller2 = this.browserController;
            // After a purchase result (1029 or 1030) the three hints are marked not ready. This
            // only takes effect if the controller is first built after that result.
            boolean skipPrompts = this.returnedFromPurchase;
            AgitationBarItem item = controller2.getThemeHint();
            item.readyFlag = !skipPrompts;
            item.notifyListener();

            item = controller2.getVaultHint();
            item.readyFlag = !skipPrompts;
            item.notifyListener();

            item = controller2.getNewItemsHint();
            item.readyFlag = !skipPrompts;
            item.notifyListener();
        }

        AgitationBarItem agitationBarItem = this.hintHelper;
        AgitationBarController controller = this.browserController;

        agitationBarItem.controller = controller;

        boolean eulaAccepted = this.eulaAccepted;

        controller.ensureSkeleton();
        NullAgitationCard nullAgitationCard = controller.skeletonItem;

        // conditionsReady starts as null, so only the first call decides the skeleton card. It
        // becomes true when the EULA was not accepted. If the card already has a controller it is
        // dismissed; otherwise its listener, if any, is told the conditions are ready.
        if (nullAgitationCard.conditionsReady == null) {
            nullAgitationCard.conditionsReady = !eulaAccepted;
            AgitationBar.Controller barController = nullAgitationCard.controller;

            if (barController != null) {
                ((AgitationBarController) barController).dismiss();
            } else {
                ConditionsProvider.ConditionsReadyListener listener = nullAgitationCard.conditionsListener;

                if (listener != null) {
                    listener.onConditionsReady(nullAgitationCard);
                }
            }
        }

        controller = this.browserController;

        boolean hideFeaturedCard = !this.showFeaturedCard;
        // The trial prompt bar is created lazily and always marked ready. Its eligibility follows
        // showFeaturedCard, which onResume clears when it queues a trial screen just before
        // calling this.
        if (controller.promptItem == null) {
            controller.promptItem = new GoPremiumTrialBar();
        }

        GoPremiumTrialBar promptBar = controller.promptItem;
        promptBar.conditionsReady = true;
        promptBar.eligible = !hideFeaturedCard;
        ConditionsProvider.ConditionsReadyListener listener = promptBar.conditionsListener;
        if (listener != null) {
            listener.onConditionsReady(promptBar);
        }
    }

    /**
     * The mediation interstitial is shown first when it is initialized; otherwise the fallback is
     * used once loaded. For calls that do not come from a delete, a counter in
     * INTERSTITIAL_AD_PREFS decides: the default -1 becomes 0 and the ad shows, and a shown ad
     * stores 0 again. Only a stored value below -1 skips, storing the incremented value instead.
     * If the fallback fails to show, onAdEvent loads another.
     */
    public void showFullScreenAd(boolean fromDelete) {
        Logger2.log(Log.DEBUG, "Ads", "showFullScreenAd fromDelete=" + fromDelete);
        SmartInterstitialAd interstitial = this.smartInterstitial;
        if (interstitial != null && interstitial.isInitialized()) {
            Logger2.log(Log.DEBUG, "Ads", "Show SmartInterstitial");
            this.smartInterstitial.show(this);
        } else if (interstitialAd != null && adListener.loaded) {
            if (!fromDelete) {
                String adsTag = AdUtils.TAG;
                // The prefs are opened with MODE_MULTI_PROCESS, and a failed write is ignored; the
                // decision was already made before the write.
                SharedPreferences sharedPreferences = BaseApplication.get().getSharedPreferences("INTERSTITIAL_AD_PREFS", Context.MODE_MULTI_PROCESS);
                int timesOpened = sharedPreferences.getInt("INTERSTITIAL_AD_TIMES_OPENED", -1);
                boolean shouldShow = true;
                int newTimesOpened = timesOpened + 1;
                if (newTimesOpened != 0 && newTimesOpened < 1) {
                    shouldShow = false;
                }
                try {
                    int storedTimesOpened = shouldShow ? 0 : newTimesOpened;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("INTERSTITIAL_AD_TIMES_OPENED", storedTimesOpened);
                    editor.apply();
                } catch (Exception ignored) {}
                if (!shouldShow) {
                    Logger2.log(Log.DEBUG, "Ads", "Skip show Interstitial");
                    return;
                }
            }
            Logger2.log(Log.DEBUG, "Ads", "Show Interstitial");
            if (!interstitialAd.showInterstitialAd()) {
                onAdEvent();
            }
        }
    }

    /**
     * A picked file is uploaded to the current account folder through saveEntries. A null entry
     * fails the check and nothing is uploaded. Always returns true.
     */
    @Override
    public boolean onFileSelected(Uri uri, Uri parentUri, @Nullable FileEntry entry, String mimeType, String extension, String name) {
        if (Debug.check(entry != null)) {
            saveEntries(new FileEntry[]{entry});
        }
        return true;
    }

    /** A chooser this browser opened was cancelled: the browser stays where it is. */
    @Override
    public void cancelPick() {
        Logger2.log(Log.DEBUG, "FBA", "pick cancelled");
    }

    /** A file picked in a chooser this browser opened: the same as onFileSelected. */
    @Override
    public boolean saveTo(Uri folder, Uri localUri, @Nullable FileEntry uriTag, String mimeType, String ext, String fileName) {
        return onFileSelected(localUri, folder, uriTag, mimeType, ext, fileName);
    }

    /**
     * Below API 21 nothing changes. With an app bar, enabled sets flags 0. Disabled sets 21, but
     * only when the app bar's layout height is positive, so a bar with height 0 or a non-positive
     * layout value keeps its flags. The breadcrumbs must use AppBarLayout.LayoutParams, since they
     * are cast to it.
     */
    @Override
    public void setBreadcrumbsScrollFlags(boolean enabled) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        if (this.appBarLayout != null) {
            if (enabled || this.appBarLayout.getLayoutParams().height > 0) {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.breadCrumbs.getLayoutParams();

                if (enabled) {
                    params.setScrollFlags(0);
                } else {
                    params.setScrollFlags(21);
                }

                this.breadCrumbs.setLayoutParams(params);
            }

        }
    }

    @Override
    public void applyTheme() {
        // The file-browser theme is set first so that ThemeHelper.apply works on top of it.
        setTheme(R.style.Theme_FileBrowser);
        ThemeHelper.apply(this);
    }

    /**
     * Removes the first matching URI from the home fragment's saved items; a URI that is not
     * present changes nothing. The list is saved, then the back stack pops to a matching location
     * and the drawer and content are refreshed, so no stale view of the removed item stays.
     */
    @Override
    public void onUriRemovedFromRecent(Uri uri) {
        Uri[] items = MelveTorFragment.loadSavedItems();
        List<Uri> list;

        if (items == null) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>(Arrays.asList(items));
        }

        list.remove(uri);
        MelveTorFragment.saveItems(list);
        popToMatchingLocation();
        refreshHost2();
        refreshContent();
    }

    /**
     * Dispatches on the request code. Request 7 returns early, so the base class never sees it.
     * Every other code falls through the later checks and reaches super at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 7: a picked location is opened, scrolling to scrollToUri when one is given. A cancel or
        // a missing intent does nothing, and missing data fails the check.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Uri data = intent.getData();
                Uri scrollToUri = (Uri) intent.getParcelableExtra("scrollToUri");
                if (Debug.check(data != null)) {
                    this.openUri(data, scrollToUri, intent.getExtras());
                }
            }
            return;
        }

        // 4 is the onboarding result (started from onResume and createFragment). OK replays the
        // library and shortcut actions, opens the returned URI (remote files and shares with
        // SHOW_ADD_DIALOG), refreshes the user and sends the launch intent through onNewIntent
        // again. It also runs the bulletin initializer and, without an accepted EULA, the
        // subscription-key check. Any other result finishes the activity.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // The replay is posted, so it runs after this result has been processed and the
                // openUri calls below have been made.
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NorveTroBrowserWithDrawer.this.handleLibraryIntent(intent);
                        NorveTroBrowserWithDrawer.this.handleShortcutIntent(intent);
                    }
                });
                if (intent != null && intent.getData() != null) {
                    Uri uriGen = intent.getData();

                    if (!uriGen.equals(FileEntry.remoteFilesUri) && !uriGen.equals(FileEntry.rsharesUri)) {
                        this.openUri(intent.getData(), null, null);
                    } else {
                        Bundle bundle = AppHelpers.booleanBundle("SHOW_ADD_DIALOG", true);
                        this.openUri(intent.getData(), null, bundle);
                    }
                }

                onAppLinkCheck();
                onNewIntent(getIntent());
                HuaweiBulletinInitializer.initHuaweiBulletin(this);

                if (!eulaAccepted) {
                    OverlayConfig.showSubscriptionKeyDialogIfNeeded();
                }
            } else {
                finish();
            }
        }

        // 6 and 8: a cancel whose intent names the bottom offer screen resets
        // install_offer_shown_once and skips the rest. Otherwise, if no interstitial was shown in
        // the previous activity, ads are on, the config is valid and the file-opened-in-office-app
        // pref flag is false, fileOpenCount is incremented. A close-panel popup is also queued
        // when interstitials on open are allowed and the user can upgrade.
        offer:
        {
            if (requestCode == 6 || requestCode == 8) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    ComponentName comp = intent != null ? intent.getComponent() : null;
                    boolean fromBottomOffer = comp != null && BottomOfferOtherActivity.class.getName().equals(comp.getClassName());
                    if (fromBottomOffer) {
                        BaseApplication.get().getSharedPreferences("intent_factory_preferences", Context.MODE_PRIVATE).edit()
                                .putInt("install_offer_shown_once", 0).apply();
                        break offer;
                    }
                }

                boolean interstitialShownBefore = intent != null
                        && "com.fenlerel.filemanager.interstitialShownInPreviousActivity".equals(intent.getAction());

                if (!interstitialShownBefore && AdUtils.isAdsEnabled() && ((AdUtils.AdResult) AdUtils.getInterstitialResult()).isValid()) {
                    FileOpener.OpenHandler toInterstitialOfficesuite = FileOpener.openHandler;
                    SharedPreferences sp_interstitialOfficesuite = PrefsUtil.getPrefs("file_opened_with_officesuite_pref");

                    boolean fileOpenedWithOfficesuite = sp_interstitialOfficesuite.getBoolean("file_opened_with_officesuite", false);
                    if (!fileOpenedWithOfficesuite) {
                        if (FileBrowserActivity.shouldShowInterstitialOnOpen(this) && LicenseManager.getInstance()
                                .getLicenseChecker().canUpgradeToPremium()) {
                            final ActivityPopup activityPopup = new ActivityPopup(
                                    new ClosePanelListener(this),
                                    this,
                                    false
                            );

                            // Tasks run one at a time: runNextTask starts only when none is
                            // running, otherwise the popup waits in pendingTasks.
                            this.pendingTasks.add(activityPopup);
                            if (!this.taskRunning) {
                                this.runNextTask();
                            }
                        }

                        SharedPreferences preferences = PrefsUtil.getPrefs("filebrowser_settings");

                        int fileOpenCount = preferences.getInt("fileOpenCount", 0) + 1;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("fileOpenCount", fileOpenCount);
                        editor.apply();
                    }
                }
            }
        }

        // 5: a converted file. If its parent is the folder currently shown, the DirFragment
        // navigates to it and reloads; otherwise a BROWSE intent to this activity opens the parent
        // and highlights the file. intent is dereferenced, so an OK result must carry one.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK && intent.hasExtra(FileBrowserActivity.convertedFileUriKey)) {
            final Uri toSelectUri = (Uri) intent.getParcelableExtra(FileBrowserActivity.convertedFileUriKey);
            Uri parentUri = (Uri) intent.getParcelableExtra("parent_uri");
            if (parentUri != null) {
                boolean sameFolder = Locations.areUrisEqual(parentUri, currentLocation.uri);

                Fragment currentFragment = this.getCurrentFragment();

                if (!sameFolder) {
                    Intent intent1 = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE");
                    intent1.setClassName(this.getPackageName(), getClass().getName());
                    intent1.setData(parentUri);
                    intent1.putExtra("scrollToUri", toSelectUri);
                    intent1.putExtra("highlightWhenScrolledTo", true);
                    this.startActivity(intent1);
                } else if (currentFragment instanceof DirFragment) {
                    DirFragment dirFragment = (DirFragment) currentFragment;
                    dirFragment.navigateToUri(toSelectUri);
                    ActivityUtils.post(dirFragment.reloadRunnable);
                }
            }
        }

        // skipRateDialog suppresses the rate prompt on the next onResume only.
        // returnedFromPurchase affects the hints only if the card controller is built later.
        if (requestCode == 1029 || requestCode == 1030) {
            skipRateDialog = true;
            returnedFromPurchase = true;
        }

        // 1030 also queues the close-panel popup, using the two-argument ActivityPopup
        // constructor.
        if (requestCode == 1030) {
            ActivityPopup popup = new ActivityPopup(new ClosePanelListener(this), this);
            this.pendingTasks.add(popup);
            if (!this.taskRunning) {
                this.runNextTask();
            }
        }

        // 19 cancelled: the subscription-key check runs again.
        if (requestCode == 19 && resultCode == Activity.RESULT_CANCELED) {
            OverlayConfig.showSubscriptionKeyDialogIfNeeded();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttachFragment(android.app.Fragment f) {
        super.onAttachFragment(f);
    }

    /**
     * Back is consumed, in this order, by a showing hint showcase (dismissed) and then by a
     * fullscreen music player (hidden). Otherwise, when the current folder is a category folder
     * opened from a tab, drawerController2 switches to tab 2 before the base class handles back.
     */
    @Override
    public void onBackPressed() {
        if (this.browserController instanceof AgitationBarController) {
            ShowcasePresenter showcase = hintHelper.helper;
            if (showcase != null) {
                boolean backResult;
                if (showcase.isShowing()) {
                    showcase.dismissShowcase(true);
                    backResult = true;
                } else {
                    backResult = false;
                }
                if (backResult) {
                    return;
                }
            }
        }

        MusicController musicController = this.musicPlayerLogic.getPlayerController();
        boolean fullscreenShown = false;

        if (musicController != null) {

            if (musicController.fullscreenView != null && musicController.fullscreenShown) {
                fullscreenShown = true;
            }
        }

        if (fullscreenShown) {
            musicController.hideFullscreen();
            return;
        }

        Fragment fragment = this.getCurrentFragment();

        if (fragment instanceof DirFragment &&
                ((DirFragment) fragment).getArgumentsOrEmpty().getBoolean("category_folders_tab_dir_open", false)) {
            this.drawerController2.selectedTab = 2;
        }

        super.onBackPressed();
    }

    /**
     * There are three paths. A USB attach without storage and a GET_CONTENT request run only
     * baseOnCreate and finish, with GET_CONTENT forwarded first. A save intent and every other
     * intent get the full setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger2.log(-1, "INTENT_RECEIVED", AppHelpers.newBuilder(
                "NorveTroBrowserWithDrawer.onCreate(").
                append(SystemClock.elapsedRealtime()).
                append("): ").
                append(IntentFactory.describeIntent(this.getIntent())).
                append(" callingActivity: ").
                append(String.valueOf(this.getCallingActivity())).
                append(" ").
                append(MediaMountedReceiver.describeState()).
                toString());
        String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";

        // A USB attach with no storage present finishes right after the base setup, without any
        // browser UI.
        if (ACTION_USB_ATTACHED.equals(this.getIntent().getAction()) && !MediaMountedReceiver.hasUsbStorage()) {
            this.baseOnCreate(savedInstanceState);
            this.finish();
        } else {
            OverlayManager.initialize();
            boolean shouldFinish;

            // A save intent skips the GET_CONTENT check and always takes the full setup.
            if (FileSaver.isSaveIntent(this.getIntent())) {
                shouldFinish = false;
            } else {
                String ACTION_GET_CONTENT = "android.intent.action.GET_CONTENT";
                this.getContentRequested = ACTION_GET_CONTENT.equals(this.getIntent().getAction());
                shouldFinish = this.getContentRequested;
                if (shouldFinish) {
                    this.baseOnCreate(savedInstanceState);
                    // Forwarding happens only on first creation, so a recreated instance does not
                    // start a second picker. FLAG_ACTIVITY_FORWARD_RESULT makes NorveTroSaver answer
                    // the original caller directly.
                    if (savedInstanceState == null) {
                        // GET_CONTENT requests are handled by the file saver
                        Intent intent = (Intent) this.getIntent().clone();
                        intent.setClass(BaseApplication.get(), NorveTroSaver.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                        this.startActivity(intent);
                    }
                }
            }

            if (shouldFinish) {
                this.finish();
            } else {

                fixBluetoothIntent(this.getIntent());
                // The music fragment callbacks are registered before super.onCreate, so they also
                // see fragments that super.onCreate restores.
                this.getSupportFragmentManager().registerFragmentLifecycleCallbacks(this.musicPlayerLogic.fragmentCallbacks, true);
                super.onCreate(savedInstanceState);
                // Set after super.onCreate. An existing music service then refreshes its
                // notification with the current playing state.
                MusicService.isLightTheme = ThemeHelper.isLightTheme(this);

                if (MusicService.instance != null) {
                    MusicService.updateNotification(MusicService.isPlaying);
                }

                TagManager.pushTags(false);
                // Seeds isPremium, so refreshUi reloads content only when the license changes
                // after this point.
                this.isPremium = LicenseManager.getInstance().isPremium();

                Object config = this.getLastNonConfigurationInstance();
                if (config == null && !shouldShowLoginToSavePurchaseInstance()) {
                    Intent starter = this.getIntent();
                    if (starter != null && starter.getAction() != null) {
                        starter.getAction().startsWith(ACTION_GO_TO_PREFIX);
                    }
                }

                // The mediation banner class is loaded by name. A missing class is logged under
                // AdMediation and any other failure is logged; bannerAd stays null in both cases.
                BannerController smartBannerAd = null;

                try {
                    Class<?> bannerClass = Class.forName(SmartAdFactory.getSmartBannerClassName());
                    Constructor<?> con = bannerClass.getConstructor(Context.class);
                    Object smartObj = con.newInstance(this);
                    smartBannerAd = (BannerController) smartObj;
                } catch (ClassNotFoundException e) {
                    Log.e("AdMediation", "" + e);
                } catch (Throwable e) {
                    Debug.logException(e);
                }

                this.bannerAd = smartBannerAd;
                this.smartInterstitial = SmartAdFactory.createSmartInterstitial(this, null);


                // Runs after smartInterstitial is assigned, since onAdEvent reads it to decide
                // whether to load the fallback interstitial.
                this.onAdEvent();
                AnonUtils.reportDeviceData(false);
                FirebaseEvent event = Analytics.newEvent("app_open");
                event.putParam("from", "FileBrowser");
                event.send();


                View view = this.findViewById(R.id.inner_action_bar);
                this.innerActionBar = (Toolbar) view;
                if (this.getSupportActionBar() instanceof WindowDecorActionBar) {
                    this.setSupportActionBar(this.innerActionBar);
                    this.innerActionBar.setVisibility(View.GONE);
                }


                this.appBarLayout = this.findViewById(R.id.app_bar_layout);

                this.setBreadcrumbsScrollFlags(false);

                // Restores whether onboarding was already started, so onResume does not start it
                // again.
                if (savedInstanceState != null) {
                    this.onBoardingCalled = savedInstanceState.getBoolean("onBoardingActivityCalled");
                }

                // On narrow screens from API 21, the system bar backgrounds flag is set and a translucent
                // status bar colour is applied. Wide screens keep the theme's status bar.
                if (Build.VERSION.SDK_INT >= 21) {
                    // Only narrow screens get the system-bar-backgrounds flag and the translucent
                    // status bar; wide screens keep the theme's status bar.
                    if (!DialogUtils.isWideScreen(this, false)) {
                        Window w = this.getWindow();
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.setStatusBarColor(this.getResources().getColor(R.color.fc_status_bar_translucent));
                    }
                }

                this.moveAnalyzerButton = this.findViewById(R.id.move_analyzer);
                this.deleteAnalyzerButton = this.findViewById(R.id.delete_analyzer);
                this.moveDeleteButtonsLayout = this.findViewById(R.id.move_delete_buttons_layout);
                this.selectedItemsText = this.findViewById(R.id.move_delete_items_selected);
                this.adBannerContainer = this.findViewById(R.id.ad_banner_container);


                // drawerController2 and hintHelper are created here. onBackPressed, applyLocation,
                // onPause and onPreResume use them without null checks, so they depend on this
                // full setup.
                this.drawerController2 = new MusicTabsController(this);
                this.hintHelper = new AgitationBarItem(R.string.hint_new_option_msg, R.string.hint_button_text, 5, this);

                this.postFragmentSafe(ConverterAnimationRunnable.INSTANCE);
                this.postFragmentSafe(PcTransferWelcomeRunnable.INSTANCE);
                this.postFragmentSafe(VaultAnimationRunnable.INSTANCE);
                this.postFragmentSafe(PreloadLottieAnimations.INSTANCE);

                // OpenPaneRunnable is posted, so it runs after onCreate returns.
                BaseApplication.mainHandler.post(new OpenPaneRunnable(this));


                // Storage polling is registered only when storage permission was already granted
                // at creation time.
                if (DeviceUtils.hasStoragePermission()) {
                    SdEnvironmentPoll.instance.register(this, new ListObserver(this));
                }

                this.eulaAccepted = EulaUtils.isAccepted();

                // Resets trialShownOnFirstLaunch on every full creation.
                PrefsUtil.putBoolean("prefsTrialVersionFC", "trialShownOnFirstLaunch", false);
                MusicPlayerLogic logic = this.musicPlayerLogic;
                // logic.flag prevents a second registration of the player UI receiver. onDestroy
                // unregisters it and clears the flag.
                if (!logic.flag) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("song_change");
                    filter.addAction("ACTION_REFRESH_MEDIA_PLAYER_UI");
                    filter.addAction("ACTION_HIDE_MEDIA_PLAYER_UI");
                    filter.addAction("action_failed_attempt_to_play");
                    LocalBroadcastManager.getInstance(logic.fileBrowser).registerReceiver(logic.mediaPlayerUiReceiver, filter);
                    logic.flag = true;
                }
                // Baseline for the license-change comparison in onResume.
                this.licenseLevel = LicenseManager.getInstance().getPricingOrigin();

            }
        }
    }

    /**
     * While the fullscreen music player is showing, the base menu is not built but true is still
     * returned, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MusicController musicController = this.musicPlayerLogic.getPlayerController();

        boolean fullscreenShown = false;

        if (musicController != null) {

            if (musicController.fullscreenView != null && musicController.fullscreenShown) {
                fullscreenShown = true;
            }
        }

        if (!fullscreenShown) {
            super.onCreateOptionsMenu(menu);
        }

        return true;
    }

    /**
     * Releases the ads (the mediation interstitial only when it was initialized) and unregisters
     * the music fragment callbacks and the player UI receiver. It clears flag, so a later instance
     * registers the receiver again.
     */
    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (this.smartInterstitial != null) {

            if (this.smartInterstitial.isInitialized()) {
                this.smartInterstitial.destroy();
            }
        }

        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }

        this.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this.musicPlayerLogic.fragmentCallbacks);
        // The shared player stays with MusicService, which may go on playing after this activity.
        MusicPlayerLogic logic = this.musicPlayerLogic;
        LocalBroadcastManager.getInstance(logic.fileBrowser).unregisterReceiver(logic.mediaPlayerUiReceiver);
        logic.flag = false;

        super.onDestroy();
    }

    /**
     * On TVs, play, pause and play/pause keys first start the media session when it is supported.
     * The key then always goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (DeviceUtils.isTelevision() && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
                && MediaSessionController.isSupported()) {
            MediaSessionController.InstanceHolder.INSTANCE.startSession();
        }

        boolean res = super.onKeyDown(keyCode, event);
        return res;
    }

    /**
     * Stores the new level first, so the comparison in onResume stops firing. On the main thread,
     * a controller that is hidden while the user is now free is restored; any other controller is
     * refreshed.
     */
    @Override
    public void onLicenseChanged(final boolean isPremium, int licenseLevel) {
        this.licenseLevel = licenseLevel;
        super.onLicenseChanged(isPremium, licenseLevel);
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AgitationBarController browser = NorveTroBrowserWithDrawer.this.browserController;
                if (browser != null) {
                    boolean enabled = !isPremium && browser.hidden;
                    if (enabled) {
                        browser.restore();
                    } else {
                        browser.refresh();
                    }

                }
            }
        });

        // refreshUi reloads content only if the premium state actually changed.
        this.refreshUi();

        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {

                boolean isMediationEnabled = AdUtils.isMediationEnabled();

                // Without mediation, an existing banner is only reloaded. With mediation, the
                // banner is initialized if needed and reloaded, and the mediation interstitial is
                // created again.
                if (!isMediationEnabled) {

                    BannerController controller = NorveTroBrowserWithDrawer.this.bannerAd;
                    if (controller != null) {
                        controller.reload();
                    }

                    return;
                }

                BannerController controller = NorveTroBrowserWithDrawer.this.bannerAd;
                if (controller != null) {
                    controller.initIfNotInit();
                    NorveTroBrowserWithDrawer.this.bannerAd.reload();
                }

                NorveTroBrowserWithDrawer drawer = NorveTroBrowserWithDrawer.this;
                SmartInterstitialAd interstitial = drawer.smartInterstitial;
                if (interstitial != null) {
                    interstitial.create(drawer);
                }

            }
        }, this);
    }

    /**
     * Pauses the banner and dismisses any showcase shown by the controller or by the hint before
     * the activity pauses. Showcases are dismissed only when the controller exists.
     */
    @Override
    public void onPause() {

        if (this.bannerAd != null) {
            this.bannerAd.pause();
        }

        if (this.browserController != null) {
            ShowcasePresenter presenter = this.browserController.getShowcase();
            if (presenter != null) {
                presenter.dismissShowcase(true);
            }

            ShowcasePresenter tbPresenter = hintHelper.helper;
            if (tbPresenter != null) {
                tbPresenter.dismissShowcase(true);
            }
        }

        super.onPause();
    }

    /**
     * After any permission result, a content URI and MIME type stored in the referrer prefs are
     * read, and each key is removed as it is read, so they are handled once. A music type goes to
     * the music player logic and an image type to the image viewer proxy; other types are dropped.
     * A failure clears the MIME type, but a URI already read is kept.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Uri uri = null;
        String mimeType = null;

        try {
            SharedPreferences prefs = ReferrerReceiver.ReferrerInfoPrefs.prefs;
            String uri1 = prefs.getString("com.fenlerel.office.referrer_info_content_uri", null);

            if (!TextUtils.isEmpty(uri1)) {

                SharedPreferences.Editor e2 = ReferrerReceiver.ReferrerInfoPrefs.prefs.edit();
                String key = "com.fenlerel.office.referrer_info_content_uri";
                e2.remove(key);
                e2.apply();
                uri = Uri.parse(uri1);
            }

            prefs = ReferrerReceiver.ReferrerInfoPrefs.prefs;
            String mimeTypeString = prefs.getString("com.fenlerel.office.referrer_info_content_mimetype", null);
            if (!TextUtils.isEmpty(mimeTypeString)) {
                SharedPreferences.Editor e = ReferrerReceiver.ReferrerInfoPrefs.prefs.edit();
                String key = "com.fenlerel.office.referrer_info_content_mimetype";
                e.remove(key);
                e.apply();
                mimeType = mimeTypeString;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            mimeType = null;
        }

        if (uri != null) {
            Intent i = new Intent();
            if (IntentFactory.isMusicType(null, mimeType)) {
                i.setComponent(new ComponentName(BaseApplication.get(), "com.fenlerel.files.MusicPlayerActivity"));
                i.setData(uri);
                this.musicPlayerLogic.handleIntent(i);
            } else if (IntentFactory.isImageType(null, mimeType)) {
                i.setComponent(new ComponentName(BaseApplication.get(), "com.fenlerel.files.ImageViewerProxyActivity"));
                i.setData(uri);
                CommonUtils.startActivitySafe(this, i);
            }
        }

    }

    /**
     * Runs in this order: close the library cache, reset the login-dialog flag, call super, start
     * onboarding once, check login, queue a trial once, then handle the rate prompt or the
     * interstitial, refresh the UI and cards, set the native-payments flag, run the subscription
     * check, check for license changes, cache prices, and finally call initAgitationBar.
     */
    @Override
    @SuppressLint({"NewApi"})
    public void onResume() {
        LibraryLoader2.closeCache("FBA.onResume()");
        if (this.loginDialogShown) {
            this.setLoginDialogShown(false, false);
        }

        super.onResume();


        // Onboarding starts at most once per instance and carries the launch action in
        // EXTRA_RESULT_ACTION. Its result comes back as request 4.
        if (OnBoardingActivity.shouldShowOnboarding() && !this.onBoardingCalled) {
            this.onBoardingCalled = true;
            Intent intent = new Intent(this, OnBoardingActivity.class);
            intent.putExtra("EXTRA_RESULT_ACTION", this.getIntent().getAction());
            this.startActivityForResult(intent, 4);
        }

        ILogin loginService = BaseApplication.getLoginService();
        boolean loggedIn = false;

        // A logged-in user with no pending invite, or any pending collaboration, goes to
        // openWithLoginCheck. Otherwise the login service checks the login.
        if (loginService.isLoggedIn() && !this.pendingInvite) {
            loggedIn = true;
        }

        if (!loggedIn && !this.pendingCollaboration) {
            loginService.checkLogin();
        } else {
            this.openWithLoginCheck(null, null);
        }
        LicenseManager license = LicenseManager.getInstance();

        if (!this.premiumTrialChecked) {
            boolean trialAvailable = license.isTrialAvailable() && !license.isPremium();

            // A trial screen is queued when trials should be offered and either a trial is
            // available to a non-premium user or TrialScreenHelper asks for one. The featured card
            // is then suppressed and the check is not repeated.
            if (license.shouldOfferTrial() && (trialAvailable || TrialScreenHelper.shouldShowTrialScreen())) {
                this.showFeaturedCard = false;
                this.premiumTrialChecked = true;

                TrialScreenLauncher launcher = new TrialScreenLauncher();
                this.pendingTasks.add(launcher);
                if (!this.taskRunning) {
                    this.runNextTask();
                }
            }
        }

        AgitationBarController ag = this.browserController;
        // The rate prompt goes through requestShow only when the controller can act on it. Without
        // such a controller, false is cached for initAgitationBar. When no rate prompt is shown, a
        // valid interstitial config without a loaded ad triggers onAdEvent.
        boolean showRateMe = RateDialog.shouldShow() && !this.skipRateDialog && ag instanceof ConditionalAgitation.Listener;
        if (showRateMe) {
            ag.requestShow(true);
        } else {

            if (ag instanceof ConditionalAgitation.Listener) {
                ag.requestShow(false);
            } else {
                this.cachedLicenseState = false;
            }

            if (((AdUtils.AdResult) AdUtils.getInterstitialResult()).isValid() && (this.adListener == null || !this.adListener.loaded)) {
                this.onAdEvent();
            }
        }

        this.skipRateDialog = false;

        this.refreshUi();

        if (MonetizationUtils.enabled && this.remoteShareHelper == null) {
            this.remoteShareHelper = new ConversionCredits(null, this);
        }

        // Native payments are ignored only when remote config says so and the license is premium.
        // The license object is locked while the flag is read and set.
        synchronized (license) {

            boolean shouldIgnoreGplay = RemoteConfig.isNativePaymentsIgnored();
            shouldIgnoreGplay = shouldIgnoreGplay && license.premium;

            license.setIgnoreNativePayments(shouldIgnoreGplay);
        }

        if (this.browserController != null) {
            this.browserController.refresh();
        }

        if (this.eulaAccepted) {
            OverlayConfig.showSubscriptionKeyDialogIfNeeded();
        }

        // Catches license changes that happened while the activity was paused.
        if (LicenseManager.getInstance().getPricingOrigin() != licenseLevel) {
            onLicenseChanged(LicenseManager.getInstance().isPremium(), LicenseManager.getInstance().getPricingOrigin());
        }

        GoPremiumFC.cachePrices();
        // Runs last, so the controller sees the showFeaturedCard and cachedLicenseState values set
        // above.
        initAgitationBar();


    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return Boolean.TRUE;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key that onCreate restores onBoardingCalled from.
        outState.putBoolean("onBoardingActivityCalled", this.onBoardingCalled);
    }

    @Override
    public void onStart() {
        LibraryLoader2.closeCache("FBA.onStart()");
        super.onStart();
    }

    /**
     * Shows the login dialog, with the mandatory flag taken from prefs. Only when a dialog is
     * returned is it marked shown, and DrawerDismissListener then runs when it is dismissed.
     */
    @Override
    public void showSignInDialog(String whatsNewVersion, String whatsNewUrl) {
        Dialog dialog = BaseApplication.getLoginService().showLoginDialog(true, PrefUtils.isLoginMandatory(), true);
        if (dialog != null) {
            setLoginDialogShown(true, false);
            dialog.setOnDismissListener(new DrawerDismissListener(this));
        }
    }

    /**
     * A collaboration invite that passed the account check (FileBrowserActivity.onCollaborationInvite)
     * opens the chats screen, where the shared conversation is.
     */
    @Override
    public void openWithLogin(String login, String pass) {
        // Nothing happens only when both login and pass are empty; if either one is set, the chats
        // screen opens.
        if (TextUtils.isEmpty(login) && TextUtils.isEmpty(pass))
            return;
        openUri(FileEntry.chatsUri, null, null);
    }

    /** The side drawer: navigation entries, app offers and account header (app.core.NavigationDrawer). */
    @Override
    public NavDrawerHost createHost() {
        return new NavigationDrawer(this);
    }

    @Override
    public void logDeepLink(@NonNull String source, @Nullable String action) {
        Logger2.log(Log.DEBUG, "DeepLink", source + " " + action);
    }

    /**
     * Opens recents with the request's entry as the scroll target. The arguments ask to highlight
     * it, clear the back stack and force the location change.
     */
    @Override
    public void openInRecents(FileOpener2.OpenRequest request) {
        Bundle args = new Bundle();
        args.putBoolean("highlightWhenScrolledTo", true);
        args.putBoolean("clearBackStack", true);
        args.putBoolean("xargs-force-trivial-location-change", true);
        openUri(FileEntry.srfUri, request.entry.getUri(), args);
    }

    /**
     * A changed premium state refreshes the drawer and the content. The drawer is refreshed again
     * on every call either way.
     */
    @Override
    public void refreshUi() {
        if (this.isPremium != LicenseManager.getInstance().isPremium()) {
            this.isPremium = LicenseManager.getInstance().isPremium();
            this.refreshHost2();
            this.refreshContent();
        }

        this.refreshHost2();
    }

    /**
     * After the drawer refreshes, a directory fragment reloads in place through a posted runnable;
     * any other fragment is replaced by home.
     */
    @Override
    public void onLoginChanged(String lastSegment) {
        this.refreshHost2();
        final Fragment fragment = this.getCurrentFragment();
        if (fragment instanceof BasicDirFragment) {
            BasicDirFragment dirFragment = (BasicDirFragment) fragment;
            ActivityUtils.post(dirFragment.reloadRunnable);
        } else {
            Uri home = FileEntry.rootUri;
            this.openUri(home, null, null);
        }
    }

    /**
     * Runs before the base class applies a new location. It hides the search overlay and, on
     * narrow screens, shows breadcrumbs only for sortable folders. It swaps the analyzer's
     * move/delete bar with the ad banner, updates the drawer title, sets the title, clears the
     * selection and dismisses a running theme showcase.
     */
    @Override
    public void applyLocation(List<LocationInfo> locInfo, Fragment frag) {

        setAdVisibilityPending(false);

        if (!DialogUtils.isWideScreen(this, false)) {

            if (frag instanceof BasicDirFragment) {

                BasicDirFragment dir2 = (BasicDirFragment) frag;
                boolean showBreadcrumb = dir2.supportsSorting();
                setBreadcrumbsVisible(showBreadcrumb);

            } else {
                setBreadcrumbsVisible(false);
            }
        }

        boolean isAnalyzer = false;

        if (frag instanceof BasicDirFragment) {

            BasicDirFragment dir3 = (BasicDirFragment) frag;
            isAnalyzer = dir3.isAnalyzerEnabled();
        }

        // Analyzer folders show the move/delete bar in place of the ad banner container, and all
        // other locations show the banner container.
        if (isAnalyzer) {
            ViewUtils.show2(this.moveDeleteButtonsLayout);
            ViewUtils.hideGone(this.adBannerContainer);
        } else {

            ViewUtils.hideGone(this.moveDeleteButtonsLayout);
            ViewUtils.show2(this.adBannerContainer);
        }

        if (frag instanceof DirFragment) {
            this.drawerController2.refreshTitle((DirFragment) frag);
        } else {
            this.drawerController2.refreshTitle(null);
        }

        // The title is empty for a deep search fragment and the search location's name for a
        // deepsearch URI. It is the first location's name normally, and the entry chosen by
        // listItemBeforeEnd(locInfo, 1) for tab category folders or the music queue. locInfo must
        // not be empty.
        if (frag instanceof DeepSearchFragment) {
            this.setTitle("");
        } else {
            if (!"deepsearch".equals(locInfo.get(0).uri.getScheme())) {
                Bundle args = frag.getArguments();
                boolean openCategoryDir = args != null && args.getBoolean("category_folders_tab_dir_open", false);

                if (!openCategoryDir && !(frag instanceof MusicQueueFragment)) {
                    this.setTitle(locInfo.get(0).name);
                } else {
                    this.setTitle(((LocationInfo) AppHelpers.listItemBeforeEnd(locInfo, 1)).name);
                }
            } else {
                String folderName = DeepSearchFragment.getSearchLocationName(locInfo.get(0).uri);
                this.setTitle(folderName);
            }
        }

        this.clearSelection();

        AgitationBarController browser = this.browserController;
        if (browser != null && browser.themeHint.isRunningNow()) {
            browser.getShowcase().dismissShowcase(false);
        }

        super.applyLocation(locInfo, frag);
    }

    @Override
    public void onDeleteFinished() {
        // Delete completions pass true, so the ad shows without the open counter.
        showFullScreenAd(true);
    }

    /**
     * Uploads the entries into the current folder, which must be an account folder shown in a
     * DirFragment; otherwise a check fails and nothing is uploaded. Always returns true.
     */
    @Override
    public boolean saveEntries(final FileEntry[] fileEntries) {
        final Fragment fragment = this.getCurrentFragment();
        if (!Debug.check(fragment instanceof DirFragment)) {
            return true;
        }
        final Uri uri = ((DirFragment) fragment).getUri2();
        if (!Debug.check(UriOps.isAccountUri(uri))) {
            return true;
        }

        final ArrayList<Uri> uris = new ArrayList<>(fileEntries.length);

        for (int index = 0; index < fileEntries.length; ++index) {
            uris.add(fileEntries[index].getUri());
        }

        UploadResultListener uploadListener = new UploadResultListener(uri);
        final PrivoViaManager privoViaManager = this.getTaskManager();
        String message = this.getString(R.string.fc_convert_files_uploading);
        Uri rootUri = FileEntry.rootUri;
        // The callback is set before the paste starts, so UploadResultListener receives the result
        // for this folder.
        privoViaManager.callback = uploadListener;
        new PrivoViaManager.PasteOp(rootUri, uris, false, uri, false, false, message,
                R.string.fc_convert_files_uploading_ellipsis).start2(privoViaManager.host);
        return true;
    }

    @Override
    public boolean isChatAvailable() {
        return OfflineFiles.isChatAllowedInCountry();
    }

    @Override
    public Button getMoveButton() {
        return this.moveAnalyzerButton;
    }

    /**
     * After the folder opens, the account URI is put first in the home fragment's saved items,
     * ahead of the existing ones. The list is not deduplicated here.
     */
    @Override
    public void openAccountFolder(BaseAccount account) {
        super.openAccountFolder(account);

        Uri[] items = MelveTorFragment.loadSavedItems();
        List<Uri> list;

        if (items != null) {
            list = new ArrayList<>(items.length + 1);
            list.add(account.toUri());

            for (Uri u : items) {
                list.add(u);
            }
        } else {
            list = new ArrayList<>();
            list.add(account.toUri());
        }

        MelveTorFragment.saveItems(list);
    }

    /**
     * These ad callbacks do nothing here; loading is driven by onAdEvent and adListener instead.
     */
    @Override
    public void onAdClosed() {}

    @Override
    public void setSaveEnabled(boolean b) {
        ChooserCallbacks.showDebugInfo(this, b);
    }

    @Override
    public void onAdLoaded() {}

    @Override
    public void onAdFailedToLoad() {}

    @Override
    public void openVaultSettings() {
        openUri(FileEntry.vaultUri, null, null);
    }

    /**
     * Context-menu delegate. Add and delete bookmark items are reported as handled but do nothing
     * when the bookmarks premium feature is not allowed. Every other item, or an allowed one, goes
     * to the listener, and without a listener the result is false.
     */
    public class BookmarkActionHandler extends MenuDelegate {
        public BookmarkActionHandler() {
            super();
        }

        @Override
        public boolean onMenuItemSelected(MenuItem item, FileEntry entry) {
            int id = item.getItemId();
            boolean addBookMarkAction = id == R.id.add_bookmark;
            boolean removeBookMarkAction = id == R.id.delete_bookmark;
            if (addBookMarkAction || removeBookMarkAction) {

                if (!PremiumFeatures.isAllowed(NorveTroBrowserWithDrawer.this, PremiumFeatures.BOOKMARKS)) {
                    return true;
                }

            }

            boolean res;
            ContextMenuHandler.ContextMenuListener listener = this.listener;
            if (listener != null) {
                res = listener.onOptionsItemSelected2(item, entry);
            } else {
                res = false;
            }

            return res;
        }
    }
}
