/*
 * Builds a synthetic one-off payment from the device's first install time and current overlay
 * settings. OneOffsCheckListener adds one when a purchase query comes back empty under certain
 * overlay settings. The constructor fills the id, item id, start date and a string payload in one
 * pass, reading LicenseManager, the overlay config and install data.
 */
package app.billing.purchase;

import com.fenlerel.connect.common.api.Payments;

import app.about.utils.ActivityUtils;
import app.analytics.AppsFlyerTracker;
import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class ForcedPaymentIn extends Payments.PaymentIn {



    public ForcedPaymentIn() {

        LicenseManager manager = LicenseManager.getInstance();

        Calendar validFrom = Calendar.getInstance();
        validFrom.setTimeInMillis(ActivityUtils.getFirstInstallTime());


        setValidFrom(validFrom.getTime());
        // The id joins the forced device id and the install time in milliseconds; for example,
        // device "abc" installed at 1000 gives "abc:1000".
        setId(manager.getForcedDeviceId() + ":" + ActivityUtils.getFirstInstallTime());
        setInAppItemId("forced." + BaseApplication.get().getPackageName() + "." + OverlayConfig.getAppName() + "." + OverlayConfig.getLicenseLevelName());


        HashMap<String,String> payload=new HashMap<>();
        payload.put("hashDeviceID",manager.getActiveDeviceId());
        payload.put("uniqueDeviceID",manager.getForcedDeviceId());

        payload.put("channel",OverlayConfig.getAppName());
        payload.put("overlay",OverlayConfig.getOverlayName());
        payload.put("installerSaved",manager.installerPackage);
        payload.put("installerCurrent",ActivityUtils.getInstallerPackage());
        payload.put("appHashStrings",OverlayConfig.getAppSignatures());
        payload.put("firstInstallTimeLong",""+ ActivityUtils.getFirstInstallTime());
        payload.put("firstInstallTime",DATE_FORMAT.get().format(validFrom.getTime() ));
        payload.put("premiumLicenseName", OverlayConfig.getLicenseLevelName());
        payload.put("apps_flyer_device_id", AppsFlyerTracker.getAppsFlyerUid());

        // Added last, so a test feature with the same key as an earlier entry replaces it.
        payload.putAll(OverlayConfig.getTestFeatures());

        setPayload(payload);

    }

    /**
     * Each thread gets its own formatter, because SimpleDateFormat keeps mutable state and can't
     * be shared; it prints UTC "yyyy-MM-dd HH:mm:ss".
     */
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                public SimpleDateFormat initialValue() {
                    SimpleDateFormat result = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    result.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return result;
                }
            };




}
