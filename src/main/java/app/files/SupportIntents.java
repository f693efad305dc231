/*
 * Builds the customer support page address from a help desk base, product, license, order and
 * device details, then opens it with a view intent.
 */
package app.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.activation.RegistrationDialog;
import app.billing.purchase.LicenseManager;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;

public class SupportIntents {
    public static void openSupportPage(Activity parent, String xchange, String aid) {
        final String URL_GET_ACTIVATION =
                TagManager.getStringWithFallback("helpdeskserver", "https://www.helpdesk.example/help-center/") + "?PID=%1$d&ver=%2$d&SiteID=%3$d&Platform=%4$s&";
        String url = RegistrationDialog.formatProductUrl(URL_GET_ACTIVATION);
        String osVersion = android.os.Build.VERSION.RELEASE;
        String product = "FileCommanderAndroid";
        LicenseManager lm = LicenseManager.getInstance();
        String redeemCode = "";

        // A redeem code is sent only for activation type 2 or Connect premium. activationMailCode
        // wins over premiumActivationMailCode, and with neither the code is empty.
        if ((lm.premiumActivationType == 2) || lm.isConnectPremium()) {
            if (!TextUtils.isEmpty(lm.activationMailCode)) {
                redeemCode = lm.activationMailCode;
            } else if (!TextUtils.isEmpty(lm.premiumActivationMailCode)) {
                redeemCode = lm.premiumActivationMailCode;
            }
        }

        // The stored order id, or empty when none is saved.
        String orderId = PrefsUtil.getPrefs("DeviceIdRegistration").getString("orderId", "");
        url += String.format("osversion=%1$s&product=%2$s&xchange=%3$s&aid=%4$s&redeemcode=%5$s&orderids=%6$s", osVersion, product, xchange, aid, redeemCode, orderId);

        String pageName = "customerSupport";
        // Appends the device and registration parameters, tagged with this page name.
        url += RegistrationDialog.buildRegistrationUrl("&lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s", pageName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The unable_to_open_url string is passed for when no app opens the address.
        CommonUtils.startActivitySafe(parent, intent, R.string.unable_to_open_url);
    }
}
