/*
 * Default handler for drawer entries. A tap on a login entry shows the login screen from any
 * activity. Other taps open the entry's URI in the file browser, using the entry's metadata or a
 * clearBackStack bundle when it has none, and after a root location they may queue the promo
 * dialog. A long press on a non-root account entry asks to delete the account. Outside the file
 * browser only login taps are handled, and everything else returns false so the host can try its
 * next handler.
 */
package app.navdrawer;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;

import app.about.FragmentDialogHost;
import com.fenlerel.office.util.DialogUtils;
import app.accounts.files.FileEntry;
import app.backup.DeleteAccountListener;
import app.backup.FileBrowserActivity;
import app.backup.FileManagerUtils;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.dialogs.promo.PromoDialogPolicy;
import app.dialogs.promo.PromoPrefs;
import app.login.PrefUtils;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;

public class UriActionHandler implements UriHandler {
    /**
     * Shared bundle passed to openUri when an entry has no metadata.
     */
    public static final Bundle clearBackStackBundle = new Bundle();

    static {
        clearBackStackBundle.putBoolean("clearBackStack", true);
    }

    @Override
    public boolean handleUri(NavDrawerHost host, boolean click, FileEntry e, View itemView) {
        Uri uri = e.getUri();
        // A tap (click true, from NavDrawerHost.onEntryClick) logs in or opens the entry; login
        // entries are handled from any activity.
        if (click && "login".equals(uri.getScheme())) {
            // The mandatory-login flag fills the first two arguments, and the third is true only
            // inside the file browser.
            boolean bForLogin = PrefUtils.isLoginMandatory();
            if (host.activity instanceof FileBrowserActivity) {
                BaseApplication.getLoginService().showLogin(bForLogin, bForLogin, true);
            } else {
                BaseApplication.getLoginService().showLogin(bForLogin, bForLogin, false);
            }
            // The drawer closes only if the user is already logged in at this point.
            if (BaseApplication.getLoginService().isLoggedIn()) {
                host.drawerController.closeDrawer();
            }
            return true;
        }
        if (!(host.activity instanceof FileBrowserActivity)) {
            return false;
        }
        FileBrowserActivity browser = (FileBrowserActivity) host.activity;
        if (click) {
            Bundle bundle = e.getMetadata();
            if (bundle == null) {
                bundle = clearBackStackBundle;
            }
            host.drawerController.closeDrawer();
            browser.openUri(uri, null, bundle);

            // Queue the promo dialog when the policy allows it
            boolean showPromo = UriOps.isRootUri(uri) && new PromoDialogPolicy().shouldShow();
            if (showPromo) {
                // Advances the stored cycle position by one before the dialog is built, for
                // example from 3 to 4.
                PromoPrefs prefs = new PromoPrefs();
                int nextPosition = prefs.getPositionInCycle() + 1;
                prefs.prefs.edit().putInt("positionInCycle", nextPosition).apply();
                prefs.getPositionInCycle();

                SharedPreferences sp = PrefsUtil.getPrefs("promo_md_dialog");

                TagManager.pushBoolean("md_promo_do_not_show_checked", sp.getBoolean("md_promo_do_not_show_checked", false));
                int positionInCycle = sp.getInt("positionInCycle", 0);
                int notShowSinceThisPosition = TagManager.getInt("md_promo_do_not_show_check_display", -1);
                // The box starts checked only when a do-not-show position was recorded (not
                // negative) at or before the current position. For example, recorded 2 with
                // current 5 gives true, recorded 7 gives false, and -1 gives false.
                boolean do_not_show_checked = notShowSinceThisPosition < 0 || notShowSinceThisPosition > positionInCycle ? false : true;

                MdPromoDialog dialog = new MdPromoDialog(do_not_show_checked, prefs);
                FragmentDialogHost dialogHost =
                        new FragmentDialogHost(dialog, "PromoMdDialog");

                // The dialog joins the browser's task list, and the queue is started only when no
                // task is already running.
                browser.pendingTasks.add(dialogHost);
                if (!browser.taskRunning)
                    browser.runNextTask();
            }

            // Inside the file browser, a tap is always reported as handled.
            return true;
        }
        // A long press on a non-root account entry asks for confirmation before deleting the
        // account. Root account entries fall through to false.
        if ("account".equals(UriOps.getSchemeOf(uri)) && !UriOps.isRootUri(uri)) {

            // Open delete account confirmation dialog
            DialogUtils.showDialog(FileManagerUtils.createConfirmDialog(
                    browser,
                    R.string.delete_account_confirmation,
                    browser.getString(R.string.delete_account_message_format, browser.getString(R.string.app_name)),
                    new DeleteAccountListener(browser, uri)));
            host.drawerController.closeDrawer();
            return true;
        }
        return false;
    }
}
