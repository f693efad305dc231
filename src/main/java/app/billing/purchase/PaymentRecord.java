/*
 * Builds a payment entry from a LicenseManager.LicenseExtra. Its id joins the forced device id,
 * the activation mail code and the first install time with ':'. The item id takes the form
 * "redeem.<package>.<license level>.<type>", and the entry carries a validity window and a string
 * payload of device, install, overlay and license details.
 */
package app.billing.purchase;

import com.fenlerel.connect.common.api.Payments;

import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.overlay.api.OverlayConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class PaymentRecord extends Payments.PaymentIn {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, fixed to UTC.
     */
    public static final ThreadLocal<SimpleDateFormat> utcDateFormat =
            new ThreadLocal() {
                @Override
                public Object initialValue() {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return format;
                }
            };

    public PaymentRecord(LicenseManager.LicenseExtra extra) {
        LicenseManager manager = LicenseManager.getInstance();
        Calendar calendar = Calendar.getInstance();
        // validFrom is the construction time; the same calendar is later moved to the expiry for
        // subscriptions.
        setValidFrom(calendar.getTime());
        setId(manager.getForcedDeviceId() + ":" + extra.activationMailCode + ":" + ActivityUtils.getFirstInstallTime());
        String typeName;
        // When the quota is reached, the type is "oneoff" and no validTo is set. Otherwise the
        // type is "subscription.ace" if fontPurchasedFlag is set, or "subscription" if not.
        if (!extra.reachedQuota) {
            if (extra.fontPurchasedFlag) {
                typeName = "subscription.ace";
            } else {
                typeName = "subscription";
            }
            // activationDay counts days since the epoch, and the long literal keeps the product
            // from overflowing int. For example, activationDay 2 gives 2 × 86,400,000 =
            // 172,800,000 ms.
            calendar.setTimeInMillis(86400000L * extra.activationDay);
            setValidTo(calendar.getTime());
        } else {
            typeName = "oneoff";
        }
        setInAppItemId(AppHelpers.newBuilder("redeem.").append(BaseApplication.get().getPackageName()).append(".").append(OverlayConfig.getLicenseLevelName()).append(".").append(typeName).toString());
        // Every payload value is a String; installer, signature and license fields come straight
        // from LicenseManager, ActivityUtils and OverlayConfig.
        HashMap<String, String> map = new HashMap<>();
        map.put("hashDeviceID", manager.getActiveDeviceId());
        map.put("uniqueDeviceID", manager.getForcedDeviceId());
        map.put("channel", OverlayConfig.getAppName());
        map.put("overlay", OverlayConfig.getOverlayName());
        map.put("installerSaved", manager.installerPackage);
        map.put("installerCurrent", ActivityUtils.getCurrentInstaller());
        map.put("appHashStrings", OverlayConfig.getAppSignatures());
        map.put("firstInstallTimeLong", String.valueOf(ActivityUtils.getFirstInstallTime()));
        map.put("firstInstallTime", utcDateFormat.get().format(calendar.getTime()));
        map.put("premiumLicenseName", OverlayConfig.getLicenseLevelName());
        map.put("typeName", typeName);
        map.put("code", extra.activationMailCode);
        setPayload(map);
    }
}
