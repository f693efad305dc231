/*
 * Base for the object behind a navigation list. It receives clicks on drawer entries and passes
 * them to its URI handlers in order. A tap that no handler takes can reset backup settings, when
 * connection overrides are on and the root entry is tapped, or can open the payments debug dialog.
 * License changes and entry changes call refresh, which subclasses implement; navigation resets
 * apply the controller's remembered location again. The constructor keeps the handlers in the
 * order given and registers the host for license changes.
 */
package app.navdrawer;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.BackupConfig;
import com.fenlerel.libfilemng.entry.SpecialEntry;

import app.accounts.files.FileEntry;
import app.analytics.events.Analytics;
import app.backup.BackupManager;
import app.backup.ClearBackupRunnable;
import app.billing.purchase.DebugPaymentsDialog;
import app.billing.purchase.LicenseChangeReceiver;
import app.billing.purchase.LicenseManager;
import com.fenlerel.office.util.DialogUtils;
import app.connect.api.ApiCall;
import connect.login.ConnectConfig;
import app.core2.BaseApplication;
import app.login.PrefUtils;
import app.ribbon.viewoptions.DirContainer;
import app.tags.TagManager;
import app.tasks.BgThread;

import java.util.ArrayList;
import java.util.List;

public abstract class NavDrawerHost implements DirContainer, LicenseChangeReceiver.LicenseChangeListener, DrawerLayout.DrawerListener {

    /**
     * Cloud-state value reported by logExperiment; -1 until it is assigned.
     */
    public static int lastCloudsState = -1;
    public final Activity activity;
    /**
     * Set by the DrawerController constructor when it attaches to this host.
     */
    public DrawerController drawerController;
    public SpecialEntry specialEntry;
    public List<UriHandler> uriHandlers = new ArrayList<>();
    public int handlerIndex = -1;

    public NavDrawerHost(Activity activity, UriHandler... handlers) {
        this.activity = activity;
        for (UriHandler handler : handlers) {
            uriHandlers.add(handler);
        }
        // Registers on each construction, so every host instance receives license callbacks.
        new LicenseChangeReceiver(this).register();
    }

    public static void logExperiment(String type, boolean clearBackStack, boolean isHome) {
        if (!Debug.isWithinDays(20))
            return;

        Analytics.logEvent("msexperiment", "name", "fcnav", "value", type, "child", clearBackStack, "loggedin",
                BaseApplication.getLoginService().isLoggedIn(), "clouds", lastCloudsState, "home", isHome);
    }

    @Override
    public final boolean onEntryClick(@NonNull FileEntry e, @NonNull View itemView) {
        // Handlers are asked in list order with click set to true, and the first one that returns
        // true ends the tap.
        for (UriHandler handler : uriHandlers) {
            if (handler.handleUri(this, true, e, itemView)) {
                return true;
            }
        }
        // With connection overrides on, a tap on the root entry resets backup. If logged in, it
        // clears the stored backup preferences, saves a fresh device config, disables backup,
        // clears the server backup and starts the local clear task, all under the BackupManager
        // lock.
        if (ConnectConfig.hasOverrides && e.getUri().equals(FileEntry.rootUri)) {
            BackupManager backupManager = BackupManager.instance;
            synchronized (backupManager) {
                if (BaseApplication.getLoginService().isLoggedIn()) {
                    PrefUtils.storeValue(BackupManager.getPrefsName(), null);
                    (backupManager.config = new BackupConfig()).saveDeviceInfo();
                    backupManager.setEnabled(false);
                    ((ApiCall) BaseApplication.getLoginService().getFileService().clearBackup(null)).enqueue(null);
                    new BgThread(ClearBackupRunnable.INSTANCE).start();
                }
            }
            BaseApplication.showLongToast("Reset backup settings");
            return true;
        }
        // Otherwise, when payment debugging is on, any tap not handled above opens the payments
        // debug dialog.
        if (LicenseManager.debugPayments) {
            DialogUtils.showDialog(new DebugPaymentsDialog(activity));
            return true;
        }
        return false;
    }

    @Override
    public final boolean onEntryLongClick(@NonNull FileEntry e, @NonNull View itemView) {
        // Long presses go to logExperiment first. Handlers after the first one that handles the
        // press are skipped, and false is returned even when a handler took it.
        logExperiment(e.getDisplayName(), false, false);
        for (UriHandler handler : uriHandlers) {
            if (handler.handleUri(this, false, e, itemView)) {
                break;
            }
        }
        return false;
    }

    @Override
    public void onLicenseChanged(boolean pro, int type) {
        TagManager.runWhenReady(this::refresh, null);
    }

    @Override
    public void onEntryChanged(FileEntry entry) {
        // A changed drawer entry (its title, icon or space) is shown after a refresh.
        refresh();
    }

    public abstract void refresh();

    @Override
    public void onNavigationReset() {
        // The drawer keeps no navigation state beyond the highlighted location.
        if (drawerController != null)
            drawerController.selectLocation(drawerController.locationInfo);
    }

    @Override
    public void onActiveCleared() {
        // Treated the same way as a navigation reset.
        onNavigationReset();
    }

    @Override
    public void onPropertiesClick(@NonNull FileEntry entry) {
        // Drawer rows have no properties button; a tap on it opens the entry.
        onEntryClick(entry, activity.getWindow().getDecorView());
    }

    /**
     * Required by DrawerLayout.DrawerListener; this base class reacts to none of the drawer
     * callbacks.
     */
    @Override
    public void onDrawerSlide(@NonNull View view, float v) {
        // nothing
    }

    @Override
    public void onDrawerOpened(@NonNull View view) {
        // nothing
    }

    @Override
    public void onDrawerClosed(@NonNull View view) {
        // nothing
    }

    @Override
    public void onDrawerStateChanged(int i) {
        // nothing
    }
}
