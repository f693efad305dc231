/*
 * Shows the trial registration dialog, with days left, a buy button that opens the product page,
 * an enter-key button and a continue button, and checks for existing purchases and stored keys as
 * it appears. The class is its own dismiss, click, key, purchase-result and activation listener,
 * and it passes dismissal on to the listener given at construction. Its static helpers fill URL
 * format strings with platform, device, version and license details for the product-page link.
 * onCreate must run before onStart and onWindowFocusChanged, since both use the
 * ActivationController it creates.
 */
package app.activation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.actions.OverlayManager;
import app.actions.UrlConstants;
import app.billing.purchase.LicenseManager;
import app.about.StoreLauncher;
import app.iap.web.PurchaseHelper;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import connect.login.RemoteConfig;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.files.TypefaceUtils;
import app.overlay.api.OverlayConfig;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Executor;

public class RegistrationDialog extends Dialog implements DialogInterface.OnDismissListener, android.view.View.OnClickListener, android.view.View.OnKeyListener, InAppPurchaseApi.RequestFinishedListener, ActivationController.ActivationListener
{
    /**
     * Read once when the class loads; it is opened by the about_info2 click when premium is set.
     */
    public static final String url = RemoteConfig.getWebServerUrl();
    public static final Integer REG_ID = -1304388682;
    public static int trialHeadRes = R.string.welcome_trial_head_2;
    public static int trialMsgRes = R.string.welcome_trial_msg2_fc;

    /**
     * Assigned in onCreate and null before it; onStart and onWindowFocusChanged both dereference
     * it.
     */
    public ActivationController registrationTask;
    public DialogInterface.OnDismissListener dismissListener;
    public View progressBar;
    /**
     * Set in onCreate from ActivityUtils.canOpenUrl; it gates the about_info2 click.
     */
    public boolean premium;

    public RegistrationDialog(Activity a, DialogInterface.OnDismissListener dl)
    {
        super(a, R.style.RegDlgTheme);
        setOwnerActivity(a);
        // The dialog registers itself as its own dismiss listener, so the caller's listener dl,
        // which may be null, is reached only through onDismiss.
        setOnDismissListener(this);
        this.dismissListener = dl;
    }

    // Fills the platform placeholders of the product info url
    public static String formatProductUrl(String url)
    {
        // Null input gives null output; otherwise String.format with Locale.US keeps the digits
        // ASCII whatever the device locale, and it ignores any arguments the pattern does not use.
        if (url == null)
            return null;

        return String.format(Locale.US, url, (short) 4, (short) 0, (short) 3, "Android");
    }

    // Fills the device, version and license placeholders of the given format
    public static String buildRegistrationUrl(String url, String source)
    {
        String str = url;
        // A non-null url that starts with market is returned unformatted.
        if (Debug.check(url != null)) {
            StoreLauncher.getStore();
            if (url.startsWith("market"))
                return str;
        }

        // Package info is optional: if the lookup fails, the version number stays 0 and the
        // version name stays "0".
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = BaseApplication.get().getPackageManager().getPackageInfo(BaseApplication.get().getPackageName(), 0);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        String operator = DialogUtils.getOperatorName();
        String licenseType = "";
        int daysLeft = 0;
        String bExpired = "";
        String licenseId = "";
        String lang = null, country = null;
        String deviceModel = null;
        String manufacturer = null;
        // Any failure here leaves the values read so far, starting from empty strings and 0. In
        // trial, hasRegistration gets "true" with the real expired-days count; otherwise it gets
        // "false" with a fixed 330.
        try
        {
            licenseType = LicenseManager.getInstance().getPlanName();
            daysLeft = LicenseManager.getInstance().getLicenseChecker().getExpiredDays();
            if (LicenseManager.getInstance().isTrial2()) {
                bExpired = String.valueOf(true);
            }
            else {
                bExpired = String.valueOf(false);
                daysLeft = 330;
            }
            licenseId = LicenseManager.getInstance().getForcedDeviceId();
            if (licenseId == null)
                licenseId = "";
        }
        catch (Throwable e)
        {
        }

        try
        {
            // deviceModel comes from getVersionName and manufacturer from getLocale; when the
            // locale has no country, the login service's country code is used.
            Configuration conf = BaseApplication.get().getResources().getConfiguration();
            Locale locale = conf.locale;
            deviceModel = VersionCompatibilityUtils.getInstance().getVersionName();
            manufacturer = VersionCompatibilityUtils.getInstance().getLocale();
            if (locale != null)
            {
                lang = locale.getLanguage();
                country = locale.getCountry();
                if (TextUtils.isEmpty(country)) {
                    country = BaseApplication.getLoginService().getCountryCode();
                }
            }
        }
        catch (Throwable e)
        {
        }

        // Nulls become empty strings so the format and URLEncoder.encode, which throws on null,
        // receive values.
        if (deviceModel == null)
            deviceModel = "";
        if (manufacturer == null)
            manufacturer = "";
        if (lang == null)
            lang = "";
        if (country == null)
            country = "";
        if (source == null)
            source = "";

        String productName = OverlayConfig.getAppName();

        String msg = url;
        try
        {
            int versionNumber = 0;
            if (packageInfo != null)
                versionNumber = packageInfo.versionCode;
            String versionName = "0";
            if (packageInfo != null)
                versionName = packageInfo.versionName;

            // Slots 1 to 14 take lang, country, device, manufacturer, version code, "0", version
            // name, product, operator, hasRegistration, plan, days, source and id in that order.
            // Free-text values are encoded as UTF-8, so a model "My Phone" becomes My+Phone. With
            // lang en and version code 42, the result begins "&lang=en&country=..." and has
            // "&version=42&IMEI=0". If anything throws, the unformatted url is returned.
            msg = String.format(Locale.US, url, lang, country,
                    URLEncoder.encode(deviceModel, "UTF-8"),
                    URLEncoder.encode(manufacturer, "UTF-8"),
                    versionNumber, "0", URLEncoder.encode(versionName, "UTF-8"), productName,
                    URLEncoder.encode(operator, "UTF-8"), bExpired, licenseType, daysLeft, URLEncoder.encode(source, "UTF-8"), URLEncoder.encode(licenseId, "UTF-8"));
        }
        catch (Exception e)
        {
            Debug.wtf(e);
        }

        return msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Activity context = getOwnerActivity();
        premium = ActivityUtils.canOpenUrl();

        // The controller must exist before onStart and focus changes run, since both use it.
        this.registrationTask = new ActivationController(context, this, 2);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View wRoot = inflater.inflate(R.layout.registration, null);
        TypefaceUtils.applyTypefaceToViews("Roboto-Medium", wRoot, R.id.textView1, R.id.buy_btn, R.id.continue_btn, R.id.enter_key_btn);
        TypefaceUtils.applyTypefaceToViews("Roboto-Light", wRoot, R.id.textView2, R.id.days_left);
        setContentView(wRoot);

        TextView daysLeftTextView = (TextView) wRoot.findViewById(R.id.days_left);
        OverlayConfig.getFlavor();

        // The days-left line is hidden when isKddiPro holds; otherwise it shows the no-days text
        // once expired, or the checked remaining days formatted with Locale.US.
        if (VersionCompatibilityUtils.isKddiPro()) {
            daysLeftTextView.setVisibility(View.GONE);
        } else {
            String daysLeftString;
            if (LicenseManager.getInstance().isExpired2()) {
                daysLeftString = BaseApplication.get().getString(R.string.no_days_left_in_trial);
            } else {
                int remainingDays = LicenseManager.getInstance().getRemainingDaysChecked();
                daysLeftString = String.format(Locale.US, BaseApplication.get().getString(R.string.x_days_left_in_trial), remainingDays);
            }
            daysLeftTextView.setText(daysLeftString);
        }

        TextView tview = (TextView) wRoot.findViewById(R.id.textView1);
        OverlayConfig.getFlavor();

        tview = (TextView) wRoot.findViewById(R.id.textView2);
        OverlayConfig.getFlavor();
        if (VersionCompatibilityUtils.isKddiPro())
        {
            tview.setVisibility(View.INVISIBLE);
        }

        // These lookups go through the dialog itself, which works only because setContentView ran
        // above.
        final TextView buyBtnTV = (TextView) findViewById(R.id.buy_btn);
        OverlayConfig.getFlavor();
        OverlayConfig.getDefaultSlot();

        buyBtnTV.setOnClickListener(this);
        TextView enterKeyButton = (TextView) findViewById(R.id.enter_key_btn);
        String ekbtext = enterKeyButton.getText().toString().toUpperCase(wRoot.getResources().getConfiguration().locale);
        enterKeyButton.setText(ekbtext);
        enterKeyButton.setOnClickListener(this);

        TextView continueButton = (TextView) findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(this);
        // Continue is invisible when isKddiPro holds, visible while the license has not expired,
        // and removed from the layout once it has, so an expired license gets no continue option.
        if (VersionCompatibilityUtils.isKddiPro()) {
            continueButton.setVisibility(View.INVISIBLE);
        } else if (!LicenseManager.getInstance().isExpired2()) {
            OverlayConfig.getFlavor();
            continueButton.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.progress_bar);
        if (VersionCompatibilityUtils.isKddiPro()) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        if (VersionCompatibilityUtils.isKddiPro()) {
            ViewUtils.show2(progressBar);
        }
        // The answer to the purchase check arrives in requestFinished.
        PurchaseHelper.checkIsPurchased(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        Activity activity = this.getOwnerActivity();
        String log = "activity:" + activity;
        // An expired license with an existing owner finishes the owner with RESULT_OK instead of
        // notifying the caller's listener.
        if (LicenseManager.getInstance().isExpired2() && activity != null)
        {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        else
        {
            if (this.dismissListener != null)
            {
                this.dismissListener.onDismiss(dialog);
                VersionCompatibilityUtils.getInstance().onAttach(getOwnerActivity());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // Retry a pending key check once the dialog has focus again
            ActivationController controller = this.registrationTask;
            if (controller.clientChecked)
            {
                // saveCheckedState(false) runs before the connection and key tests, so it runs
                // even when no retry follows; a retry needs a connection and a non-null
                // licenseCode.
                controller.saveCheckedState(false);
                Executor executor = DialogUtils.executor;
                if (NetworkUtils.isConnected())
                {
                    String key = controller.licenseCode;
                    if (key != null)
                    {
                        controller.startActivation(key);
                    }
                }
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A stored key is activated through a post to the main handler, so activation starts after
        // onStart returns rather than inside it.
        final String key = LicenseManager.getInstance().readKeyResource();
        if (key != null)
        {
            BaseApplication.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    registrationTask.startActivation(key);
                }
            });
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Enter dismisses the dialog and consumes the event; every other key is left for normal
        // handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_ENTER:
                dismiss();
                return(true);
        }
        return(false);
    }

    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.buy_btn)
        {
            OverlayConfig.getDefaultSlot();
            Activity a = getOwnerActivity();
            OverlayConfig.getDefaultSlot();
            OverlayConfig.getDefaultSlot();
            OverlayConfig.getDefaultSlot();
            OverlayConfig.getDefaultSlot();

            // The buy URL is the formatted product info URL followed by the registration query,
            // built with source registrationDialog; if URLs cannot be opened, a long toast appears
            // instead.
            if (ActivityUtils.canOpenUrl())
            {
                String productInfo = UrlConstants.PRODUCT_INFO_URL;
                productInfo = formatProductUrl(productInfo);
                // Positional slots 1 to 14 must match the argument order in buildRegistrationUrl,
                // and %5$d and %12$d need integer arguments.
                String url = "&lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s";
                productInfo = productInfo + buildRegistrationUrl(url, "registrationDialog");
                String productInfoUrl = UrlConstants.PRODUCT_INFO_URL;

                if (productInfo != null)
                {
                    ActivityUtils.openUrl(a, a.getString(R.string.app_pro_name), productInfo, null, "registration_dialog");
                }
                else
                {
                    Debug.check(false);
                }
            }
            else
            {
                Toast.makeText(a, R.string.unable_to_open_url, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.continue_btn)
        {
            dismiss();
        }
        else if (id == R.id.enter_key_btn)
        {
            // Key entry goes through the activation controller; a premium result comes back
            // through onActivationChecked.
            registrationTask.runCodeCheck(0);
        }
        else if (id == R.id.about_info2)
        {
            // The web server URL opens only if premium was true when onCreate ran.
            if (premium)
            {
                String url = RegistrationDialog.url;
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                Activity a = getOwnerActivity();
                CommonUtils.startActivitySafely(a, intent);
            }
        }
    }

    @Override
    public void onActivationChecked(boolean isPremium) {
        // A non-premium result leaves the dialog open.
        if ( isPremium ) {
            dismiss();
        }
    }

    @Override
    public void requestFinished(final int resultCode) {
        // Only ITEM_ALREADY_OWNED while the dialog is showing leads to action here; any other
        // result code is ignored. The toast id is read first. Once LicenseManager is ready, a
        // non-trial license shows that toast, unless isKddiPro holds, and dismisses the dialog.
        final int toastMsg = LicenseManager.getInstance().getLicenseChecker().getFinalBillingToastMessageId();

        if (resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                && isShowing()) {
            LicenseManager.getInstance().runWhenReady(new Runnable() {
                @Override
                public void run() {
                    if (!VersionCompatibilityUtils.isKddiPro() && !LicenseManager.getInstance().isTrial2()) {
                        Toast.makeText(BaseApplication.get(), toastMsg, Toast.LENGTH_LONG).show();
                    }
                    if (!LicenseManager.getInstance().isTrial2()) {
                        dismiss();
                    }
                }
            }, 0);
        }
    }
}
