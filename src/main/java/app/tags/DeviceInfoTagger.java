/*
 * Pushes a set of device, screen, store, license and login tags to one tag target when run.
 * Permille, the screen metrics, the license and the login state are computed by the caller and
 * passed in. The remaining values are read here from Build, OverlayConfig and other helpers. It
 * also delegates to TagManager for app and login tags, and it finishes by sending stored
 * attribution data.
 */
package app.tags;

import android.os.Build;

import com.fenlerel.monetization.MonetizationUtils;

import app.about.StoreLauncher;
import app.billing.purchase.LicenseManager;
import app.config2.ConfigManager.TagSink;
import app.overlay.api.OverlayConfig;
import app.share.picker.DeviceUtils;
import app.analytics.AppsFlyerTracker;
import com.fenlerel.office.util.DialogUtils;
import e.k.x0.notification.CustomNotificationData;

import java.util.Locale;

public final class DeviceInfoTagger implements Runnable
{
    public final TagTarget target;
    public final int permille;
    public final String smallestScreenWidthDp;
    public final String screenDensityDpi;
    public final LicenseManager license;
    public final boolean msConnectLoggedIn;

    public DeviceInfoTagger(final TagTarget target, final int permille, final String smallestScreenWidthDp,
                     final String screenDensityDpi, final LicenseManager license, final boolean msConnectLoggedIn)
    {
        this.target = target;
        this.permille = permille;
        this.smallestScreenWidthDp = smallestScreenWidthDp;
        this.screenDensityDpi = screenDensityDpi;
        this.license = license;
        this.msConnectLoggedIn = msConnectLoggedIn;
    }

    @Override
    public final void run()
    {
        // A target that is not a TagSink fails here with ClassCastException, before anything is
        // pushed.
        final TagSink target = (TagSink) this.target;
        final int permille = this.permille;
        final String smallestScreenWidthDp = this.smallestScreenWidthDp;
        final String screenDensityDpi = this.screenDensityDpi;
        final LicenseManager license = this.license;
        final boolean msConnectLoggedIn = this.msConnectLoggedIn;

        target.pushInitial("permille", permille);

        String mcc_mnc = DialogUtils.getOperator();
        target.pushInitial("operator", mcc_mnc); //push even nulls

        target.pushInitial("deviceModel", Build.MODEL);
        final Locale locale = Locale.ENGLISH;
        // Lowercasing with Locale.ENGLISH gives the same result whatever the device locale; for
        // example, it avoids the dotless i of Turkish case rules.
        target.pushInitial("deviceManufacturer", Build.MANUFACTURER.toLowerCase(locale));
        target.pushInitial("deviceBrand", Build.BRAND.toLowerCase(locale));

        target.pushInitial("deviceTrackOnlyAppOpened", OverlayConfig.settings.isAccessibilityMode());

        target.pushInitial("smallestScreenWidthDp", smallestScreenWidthDp);
        target.pushInitial("screenDensityDpi", screenDensityDpi);

        target.pushInitial("marketName", StoreLauncher.getStore().name());

        target.pushInitial("isChromebook", DeviceUtils.isChromebook());

        // Adds the license, trial, premium and storage tags to the same target, using push rather
        // than pushInitial.
        TagManager.pushAppInfo(target);

        target.pushInitial("deviceOfferPremium", license.getPremiumFeatures().canUpgradeToPremium());
        target.pushInitial("customNotificationCheckPassed", CustomNotificationData.isCheckPassed());
        target.pushInitial("loggedInMSConnect ", msConnectLoggedIn);
        target.pushInitial("highestLicenseLevel", MonetizationUtils.getHighestLicenseLevel());

        // Unlike the other values, isTrial is written as a config override through TagManager
        // instead of being pushed to target.
        TagManager.pushBoolean("isTrial", license.isTrial2());

        //push login info here too
        TagManager.pushLoginInfo(target);

        AppsFlyerTracker.sendStoredAttributionData();
    }
}
