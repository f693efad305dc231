/*
 * Routes a navigation-drawer entry tap to its action and reports whether it was consumed: true
 * stops further handling, while false lets the caller open the entry normally. The host activity
 * is cast to the drawer browser type up front, so every host passed in must be of that type.
 * Bookmark entries are gated on a premium check, and the cast-type entry launches an intent
 * action. Special entries are dispatched by their file key prefix, or by their URI scheme and path
 * suffix.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.entry.BookmarksEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.entry.VCastEntry;
import com.fenlerel.office.ui.BottomOfferOtherActivity;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.lang.reflect.Method;
import java.util.Objects;

import app.core2.BaseApplication;
import app.navdrawer.NavDrawerHost;
import app.navdrawer.UriHandler;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;

public class EntryActionHandler implements UriHandler {

    @Override
    public boolean handleUri(NavDrawerHost drawerHost, boolean favorited, FileEntry de, View sender) {
        NorveTroBrowserWithDrawer norveTroBrowserWithDrawer = (NorveTroBrowserWithDrawer) drawerHost.activity;
        // Bookmarks return true only when the premium check fails; when the feature is available,
        // control falls through to the final false so normal opening goes ahead.
        if (de instanceof BookmarksEntry) {
            if (!PremiumFeatures.checkAvailability(norveTroBrowserWithDrawer, PremiumFeatures.BOOKMARKS))
                return true;
        } else if (de instanceof VCastEntry) {
            Objects.requireNonNull((VCastEntry) de);
            norveTroBrowserWithDrawer.startActivity(new Intent("com.vcast.mediamanager.ACTION_FILES"));
            return true;
        } else if (de instanceof SpecialEntry) {
            String scheme = de.getFileKey();
            Uri uri = de.getUri();

            if (scheme.startsWith("offer_app://")) {
                scheme = scheme.substring("offer_app://".length());
                try {
                    BottomOfferOtherActivity.start(Integer.valueOf(scheme), norveTroBrowserWithDrawer);
                } catch (Throwable th) {
                }
                return true;
            } else if ("enter_subscription_key".equals(uri.getScheme())) {
                // The full-screen host of the subscription key dialog, named by class.
                Intent intent = new Intent().setClassName(BaseApplication.get(), "com.fenlerel.office.DialogsFullScreenActivity");
                intent.putExtra("dialog_to_open", "subscription_key_fragment");
                CommonUtils.startActivity(drawerHost.activity, intent);
                // Only this branch closes the drawer after launching its activity.
                drawerHost.drawerController.closeDrawer();
                return true;
            } else if ("kddi_user_exchange".equals(uri.getScheme())) {
                String path = uri.getPath();
                // Only the path suffix is checked, so any path ending in mail, such as /sendmail,
                // takes this branch; a null path skips both checks and the method returns false.
                if (path != null && path.endsWith("mail")) {
                    ErrorUtils.launchUpswellMailContact(drawerHost.activity);
                    return true;
                } else if (path != null && path.endsWith("ueurl")) {
                    Activity activity = drawerHost.activity;
                    // The reflective launch is tried only when one of the two version checks
                    // passes, yet the ueurl path returns true either way.
                    if (VersionCompatibilityUtils.isKddiPro() || VersionCompatibilityUtils.isKddiPremium()) {
                        // The UPSW methods are looked up by reflection; a failure is only reported
                        try {
                            Class UPSWMethods = Class.forName("jp.upswell.upswausp.UPSWMethods");
                            Method launchUEUrl = UPSWMethods.getMethod("launchUEUrl", Activity.class);
                            launchUEUrl.invoke(null, activity);
                        } catch (Throwable th) {
                            Debug.reportException(th, "UPSWMethods.launchUEUrl not found");
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
