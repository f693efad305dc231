/*
 * Sets up the application process: its initializeDefaults runs once at startup and wires the app
 * into shared libraries. It installs the feature-flag provider before base initialization,
 * optionally enables StrictMode, silences java.util.logging, starts analytics and network helpers,
 * and adjusts which manifest components are enabled on a background thread. Most of the remaining
 * work assigns static hook fields in other modules to app-specific implementations, so those
 * modules call back into this app through them. The static immersiveModeHelper created there is
 * then used on every activity resume.
 */
package com.fenlerel.files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.fenlerel.converter.FcConverterActivity;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.settings.flags.AppFeatureProvider;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.fc_common.imageviewer.ImageViewActivity;
import com.fenlerel.libfilemng.MediaMountedReceiver;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.dialog.PropertiesDialogFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.monetization.HuaweiNotificationUtils;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.provider.EntryUriProvider;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.web.CustomBrowserActivity;

import app.convert.job.ConverterLauncher;
import app.tasks.VoidTask;
import app.actions.DirSelectionNoOpListener;
import app.actions.NoOpListener;
import app.actions.OverlayManager;
import app.actions.NoOpTargetListener;
import app.actions.AppDataUriChecker;
import app.actions.ImageViewerNoOpListener;
import app.actions.PropertiesDialogNoOpListener;
import app.actions.browse.MusicDirHandler;
import app.actions.browse.MusicEntryStateChecker;
import app.actions.browse.UriFragmentFactory;
import app.actions.browse.LibraryRootsPopulator;
import app.actions.browse.LocalUriResolver;
import app.actions.browse.DeepSearchNoOpListener;
import app.actions.browse.LocalMusicEntryFactory;
import app.actions.browse.EmptyLibraryCallback;
import app.actions.browse.LocationsProvider;
import app.actions.browse.LibraryViewModeResolver;
import app.actions.browse.LibraryTypeUriMatcher;
import app.xapk.installer.XApkInstallHandler;
import app.overlay.api.OverlayConfig;
import app.backup.OfficeFilesActivity;
import app.backup.ThemeHelper;
import app.backup.UriOps;
import app.backup.DirActionModeController;
import app.backup.FileOpener;
import app.ribbon.viewoptions.ViewOptionsPopup;
import e.k.navigation.open.DirFragmentOpener;
import e.k.p0.p3.rootlisteners.RootDirLoader;
import app.main.filemng.fragment.local.LocalFileLoader;
import app.anon.FacebookPseudoIdProvider;
import app.anon.Marker;
import app.anon.NotificationHelper;
import app.login.LoginParams;
import app.login.DataSyncTask;
import app.core2.BaseApp;
import app.core2.SecureActivity;
import app.core2.SharedServices;
import app.core.KeyCodes;
import app.ads.SmartAdFactory;
import app.ads.SmartInterstitialAd;
import app.share.picker.DeviceUtils;
import app.share.callback.ShareCallback;
import app.share.callback.ShareResultMarker;
import app.sharing.FileShareHelper;
import app.sharing.FileShareListener;
import app.accounts.files.FileEntry;
import app.analytics.events.Analytics;
import app.analytics.AppsFlyerTracker;
import app.chat.ChatHelper;
import app.logging.Logger2;
import app.prinevan.UriProviders;
import app.files.Locations;
import app.recents.RecentFilesStore;
import e.k.deletion.DeleteTask;
import e.k.p0.trash.TrashManager;
import net.ixrino.NetworkUtils;

import java.util.logging.Level;
import java.util.logging.LogManager;

public class FCApp extends BaseApp {

    /**
     * Assigned in initializeDefaults; null until then, which is why onActivityResumed checks it.
     */
    public static SmartInterstitialAd immersiveModeHelper;

    static {
        // Runs once when the class loads; the org.xml.sax.driver property names the class that
        // XMLReaderFactory.createXMLReader() instantiates.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }

    @Override
    public Marker getSettings() {
        return new FacebookPseudoIdProvider();
    }

    @Override
    public LoginParams getCacheSettings() {
        return DataSyncTask.INSTANCE;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activities resumed before initializeDefaults has created the helper skip immersive-mode
        // processing.
        if (immersiveModeHelper != null)
            immersiveModeHelper.processActivityForImmersiveMode(activity);
        super.onActivityResumed(activity);
    }


    @SuppressLint("StaticFieldLeak")
    @Override
    public void initializeDefaults() {
        // The old-generation flags (FeatureFlags) read everything through this provider.
        FeatureFlags.setProvider(new AppFeatureProvider());
        // The provider is installed ahead of super.initializeDefaults(), so it is already in place
        // during the base setup.
        super.initializeDefaults();

        // StrictMode is applied only when the debug flag is on; thread violations also flash the
        // screen, VM violations are only logged.
        if (DebugFlags.FC_STRICT_MODE.on) {
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build();
            StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyFlashScreen().penaltyLog().build();
            StrictMode.setVmPolicy(vmPolicy);
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // Setting the root java.util.logging logger to OFF silences every logger that inherits its
        // level.
        LogManager.getLogManager().getLogger("").setLevel(Level.OFF);

        KeyCodes.initKeyCodes(0);
        OverlayManager.initialize();

        NetworkUtils.init();
        Analytics.initFirebase();
        ReferrerReceiver.fetchInstallReferrer();
        AppsFlyerTracker.initAppsFlyer();
        HuaweiNotificationUtils.updateNotificationTokenIfNeeded();

        // Component changes run on the thread-pool executor so the package-manager calls stay off
        // the startup thread.
        new VoidTask() {
            @Override
            public void doInBackground() {
                try {
                    PackageManager pm = FCApp.this.getPackageManager();

                    // On television devices the browser activity is enabled and
                    // OfficeFilesActivity disabled; DONT_KILL_APP keeps the process alive after
                    // each change.
                    if (DeviceUtils.isTelevisionMode()) {
                        pm.setComponentEnabledSetting(new ComponentName(FCApp.this, CustomBrowserActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        pm.setComponentEnabledSetting(new ComponentName(FCApp.this, OfficeFilesActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }

                    // OfficeFilesActivity is also disabled when neither the office nor the reader
                    // app URL is configured.
                    if (OverlayConfig.getOfficeAppUrl() == null && OverlayConfig.getUbreaderAppUrl() == null) {
                        pm.setComponentEnabledSetting(new ComponentName(FCApp.this, OfficeFilesActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }

                    if (OverlayConfig.isLoginEnabled()) {
                        pm.setComponentEnabledSetting(new ComponentName(FCApp.this, "com.fenlerel.files.SaveToDriveHandlerActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }

                    // The Convert component, named by string, is disabled when the CONVERT premium
                    // feature is unavailable.
                    if (!PremiumFeatures.CONVERT.isAvailable())
                        pm.setComponentEnabledSetting(new ComponentName(FCApp.this, "com.fenlerel.files.Convert"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } catch (Throwable t) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // The tag and message say MSApp; they are logged as they stand.
        Logger2.log(Log.DEBUG, "MSApp", "MSApp.onCreate()");

        MediaMountedReceiver.register();

        PendingEventsIntentService.start();
        ChatHelper.registerChatListeners();

        NotificationHelper.createNotificationChannels();

        immersiveModeHelper = SmartAdFactory.createSmartInterstitial(this, null);

        SharedServices.settingsStore = NoOpTargetListener.INSTANCE;
        SharedServices.storageLocation = new FileShareListener() {
            @Override
            public void onFileSelected(FileEntry targetFile) {
                FileShareHelper.shareFileInfo(this, targetFile);
            }
        };
        // The recents and cacheLocation slots share one instance, so both route opened files into
        // RecentFilesStore.
        SharedServices.recents = SharedServices.cacheLocation = new SharedServices.RecentsService() {
            @Override
            public void addRecent(FileEntry entry) {
                RecentFilesStore.markRecentlyOpened(entry);
            }

            @Override
            public void logOpenFromIntent(android.content.Intent intent, android.net.Uri uri) {
                RecentFilesStore.INSTANCE.addFromIntent(intent, uri);
            }
        };
        SharedServices.fileShareListener = new SharedServices.PendingFileListener() {
            @Override
            public void onPendingFileCancels(final String uri) {
                // database work, off the click handler's thread
                new app.tasks.BgThread(new Runnable() {
                    @Override
                    public void run() {
                        RecentFilesStore.removeUri(android.net.Uri.parse(uri));
                    }
                }).start();
            }
        };
        // Both stores receive empty anonymous subclasses, so only the default behaviour of those
        // types applies.
        SharedServices.accountStore = new ShareCallback() {
        };
        SharedServices.licenseStore = new ShareResultMarker() {
        };
        SharedServices.sessionStore = NoOpListener.INSTANCE;

        // From here the static hooks of library modules are pointed at this app's implementations;
        // each assignment replaces whatever was set before.
        MusicDirHandler.installDirHook();
        DirFragmentOpener.defaultProvider = new UriFragmentFactory();
        DirActionModeController.viewModeResolver = new LibraryViewModeResolver();
        Locations.defaultFilter = new LibraryTypeUriMatcher();
        DeepSearchFragment.hooks = new DeepSearchNoOpListener();
        FolderAndEntriesSafOp.uriResolver = new LocalUriResolver();
        BaseEntry.actions = new MusicEntryStateChecker();
        DirSelection.songLookup = DirSelectionNoOpListener.INSTANCE;
        RootDirLoader.defaultPopulator = new LibraryRootsPopulator();
        LocalFileLoader.defaultFactory = new LocalMusicEntryFactory();
        ViewOptionsPopup.marker = new EmptyLibraryCallback();
        UriOps.resolver = new LocationsProvider();
        // The account file operations (cloud listing, offline files, backup) that AccountBridge forwards to.
        UriOps.accountService = AccountMethods.get();
        ConverterLauncher.register(ImageViewActivity.class, FcConverterActivity.class);
        PropertiesDialogFragment.setListener(PropertiesDialogNoOpListener.INSTANCE);
        // Returns true only when every entry is a FileListEntry; an empty array also returns true.
        PrivoViaManager.entryPredicate = new PrivoViaManager.EntryPredicate() {
            @Override
            public boolean matches(FileEntry[] entries) {
                int trashMode = TrashManager.NONE;
                for (FileEntry entry : entries) {
                    if (!(entry instanceof FileListEntry)) {
                        return false;
                    }
                }
                return true;
            }
        };

        // Each create() call returns a new TrashManager as the delete action.
        DeleteTask.factory = new DeleteTask.DeleteFactory() {
            @Override
            public DeleteTask.DeleteFactory.DeleteAction create() {
                return new TrashManager();
            }
        };
        EntryUriProvider.sentinel = MusicService.anonymousUriProvider;
        UriProviders.defaultSource = MusicService.currentUriProvider;
        SecureActivity.hooks = AppDataUriChecker.INSTANCE;
        ImageViewActivity.marker = ImageViewerNoOpListener.INSTANCE;

        // The backup reset runs after all UriOps hooks have been assigned above.
        UriOps.getBackupOps2().resetBackup();
        ThemeHelper.applyThemeMode();

        // Installed last, so file opening goes through the XApk install handler.
        FileOpener.fileOpenHelper = new XApkInstallHandler();
    }
}
