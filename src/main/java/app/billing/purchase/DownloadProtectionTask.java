/*
 * Registers the given email with the web server's download-protection endpoint on a background
 * thread, at most once per stored registration. runBody holds the LicenseManager lock, checks the
 * persisted registered flag, and calls registerDownloadProtection only when it is unset.
 * registerDownloadProtection POSTs a form-encoded body of app, device, license, locale and store
 * fields. Only an HTTP 200 reply whose body is "0" stores the email as registered. Any other
 * status or body, or an IOException, returns silently and leaves the flag unset, so a later run
 * tries again.
 */
package app.billing.purchase;

import android.net.Uri;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.util.net.Tls12SocketFactory;

import app.about.StoreLauncher;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.about.utils.StringUtils;
import app.core.LoginUtilsActivity;
import app.core2.BaseApplication;
import app.iap.web.PurchaseHelper;
import app.overlay.api.OverlayConfig;
import app.tasks.BgThread;
import com.fenlerel.util.IoUtils;
import connect.login.RemoteConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public final class DownloadProtectionTask extends BgThread {
    public final String email;

    public DownloadProtectionTask(String email) {
        this.email = email;
    }

    @Override
    public void runBody() {
        // The check and the registration happen under one shared lock, so two tasks running at
        // once cannot both see the flag unset and post twice.
        synchronized (LicenseManager.lock) {
            if (LoginUtilsActivity.isDownloadProtectionRegistered())
            {
                return;
            }
            registerDownloadProtection();
            return;
        }
    }

    public final void registerDownloadProtection() {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        URL url;
        try {
            url = new URL(RemoteConfig.getWebServerUrl() + "/mobile/downloadProtection.php");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            Tls12SocketFactory.forceTLSv12(connection);
            // The read timeout is 10 s and the connect timeout is 15 s; either one expiring raises
            // an IOException, which ends the attempt quietly below.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The connection opens before the body is built; the body is sent later through
            // getOutputStream.
            connection.connect();
            Uri.Builder builder = new Uri.Builder();
            OverlayConfig.ensureInitialized();
            // The builder has no scheme or path, so getEncodedQuery yields just the
            // percent-encoded key=value pairs joined by '&', which is used as the form body. Mode
            // 4 for getSharedPreferences is Context.MODE_MULTI_PROCESS.
            Uri.Builder queryBuilder = builder.appendQueryParameter("pid", "1156").appendQueryParameter("version_name", "" + DialogUtils.getVersionName()).appendQueryParameter("email", email).appendQueryParameter("channel", OverlayConfig.getAppName()).appendQueryParameter("device", VersionCompatibilityUtils.getInstance().getVersionName()).appendQueryParameter("lang", BaseApplication.get().getResources().getConfiguration().locale.getLanguage()).appendQueryParameter("language", DialogUtils.getLanguage()).appendQueryParameter("hash", LicenseManager.getInstance().getForcedDeviceId()).appendQueryParameter("version", "" + ActivityUtils.getVersionCode(null)).appendQueryParameter("payment", PurchaseHelper.getCurrentStoreName()).appendQueryParameter("product", "FC").appendQueryParameter("referrer", BaseApplication.get().getSharedPreferences("referrerPrefs", 4).getString("referrer", null)).appendQueryParameter("license_level", LicenseManager.getInstance().pricingPlan.licenseLevel.name()).appendQueryParameter("is_trial", String.valueOf(LicenseManager.getInstance().isTrial2())).appendQueryParameter("geo_country", BaseApplication.getLoginService().getDisplayName());
            // A null store throws NullPointerException here, and the IOException handler below
            // does not catch it.
            Objects.requireNonNull(StoreLauncher.getStore());
            Objects.requireNonNull(StoreLauncher.getStore());
            String query = queryBuilder.appendQueryParameter("market", "MARKET_GOOGLE").appendQueryParameter("package_name", BaseApplication.get().getPackageName()).build().getEncodedQuery();
            outputStream = connection.getOutputStream();
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
            writer.write(query);
            // Closing the writer flushes its buffered text into outputStream and closes that
            // stream too.
            writer.close();
            // A status other than 200 ends the attempt without storing anything.
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                return;
            }
            inputStream = connection.getInputStream();
            // the server answers "0" on success
            if (!"0".equals(StringUtils.readString(inputStream))) {
                return;
            }
            // Storing the email sets the flag that makes later runBody calls return early.
            LoginUtilsActivity.setDownloadProtectionRegistered(email);
            return;
        } catch (IOException e) {
            // Network and stream failures are swallowed; the flag stays unset, so the next run
            // retries.
            return;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
    }
}
