/*
 * Resolves server addresses, client ids, Firebase settings and flags. Values come first from a
 * properties text fetched once from a content provider, and otherwise from app string resources or
 * caller defaults. The static initializer runs initCP, which checks the provider's signing
 * certificate through isTrustedProvider, queries it and lowercases every key into
 * overrideProperties; it then copies fc-gtm into gtmid when only the former exists. getProperty
 * and the address getters all read that shared Properties object, and getProperty records each
 * override it hands out in overrideCache. hasOverrides and screenshotsAllowed are fixed at class
 * init from whether any overrides were loaded.
 */
package connect.login;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.fenlerel.util.IoUtils;
import app.config.ServerAddress;
import app.core2.BaseApplication;

/**
 * Reads configuration overrides from the config content provider. Keys are stored lowercase.
 */
public abstract class ConnectConfig {
    /**
     * Filled lazily by getProperty: a key appears only after a lookup found a non-empty override,
     * stored with the lowercased key and the raw value, including the literal "null".
     */
    public static ConcurrentHashMap<String, String> overrideCache = new ConcurrentHashMap<>();
    /** The same map under the name the about screen reads. */
    public static final ConcurrentHashMap<String, String> overrides = overrideCache;

    /** Whether this run is an automated test, from the "testmode" override; null until loadTestMode runs. */
    @Nullable
    public static Boolean testMode;

    /**
     * getBoolean returns a primitive that is autoboxed here, so after this call testMode is never
     * null; a missing override or any value other than "true" (ignoring case) gives false.
     */
    public static void loadTestMode() {
        testMode = getBoolean("testmode");
    }

    /**
     * getProperty lowercases the key, so an override stored under gtmid, or copied there from
     * fc-gtm at class init, replaces this built-in default.
     */
    public static String getGtmId() {
        return getProperty("gtmid", "GTM-XXXXXXX");
    }

    /**
     * Set as a side effect of getConnectAddress: false when the connect-address override was used,
     * true when the address was built from resources, null before the first call.
     */
    public static Boolean usingConnectAddress;

    // set once on class init from the config content provider
    @Nullable
    public static Properties overrideProperties;

    public static String getApiAddress() {
        return getConnectAddress() + "/api";
    }

    /** The connect server's root, as getConnectAddress. */
    public static String getBaseAddress() {
        return getConnectAddress();
    }

    /** The account web pages (my account, dashboard, terms) are served by the connect server. */
    public static String getWebServerUrl() {
        return getConnectAddress();
    }

    /** The applications server (events, key checks), as getAppsAddress. */
    public static String getApiUrl() {
        return getAppsAddress();
    }

    public static String getAppsAddress() {
        // An override that is present but empty counts as absent; when one is used it is also
        // written into ServerAddress.OVERRIDE_ADDRESS, while the resource path leaves that field
        // untouched.
        if (overrideProperties != null && !TextUtils.isEmpty(overrideProperties.getProperty("apps-address"))) {
            return ServerAddress.OVERRIDE_ADDRESS = overrideProperties.getProperty("apps-address");
        }
        return BaseApplication.get().getString(ServerAddress.address_rsc);
    }

    public static String getClientId() {
        return BaseApplication.get().getString(R.string.msc_client_id);
    }

    /**
     * The resource value must be non-empty, as Debug.check requires, and is then only the default
     * that a firebase.notification.apikey override replaces; the other three Firebase getters
     * follow the same pattern.
     */
    public static String getFirebaseApiKey(Context context) {
        Debug.check(context != null);
        String apiKey = context.getString(R.string.firebase_api_key);
        Debug.check(!TextUtils.isEmpty(apiKey), "firebase_api_key must be set (from firebase-config.xml)");
        return getProperty("firebase.notification.apikey", apiKey);
    }

    public static String getFirebaseApplicationId(Context context) {
        Debug.check(context != null);
        String applicationId = context.getString(R.string.firebase_application_id);
        Debug.check(!TextUtils.isEmpty(applicationId), "firebase_application_id must be set (from firebase-config.xml)");
        return getProperty("firebase.notification.applicationid", applicationId);
    }

    public static String getFirebaseProjectId() {
        String projectId = BaseApplication.get().getString(R.string.firebase_project_id);
        Debug.check(!TextUtils.isEmpty(projectId), "firebase_project_id must be set (from firebase-config.xml)");
        return getProperty("firebase.notification.projectid", projectId);
    }

    public static String getFirebaseSenderId() {
        String senderId = BaseApplication.get().getString(R.string.firebase_sender_id);
        Debug.check(!TextUtils.isEmpty(senderId), "firebase_sender_id must be set (from firebase-config.xml)");
        return getProperty("firebase.notification.senderid", senderId);
    }

    /**
     * Passes a null default, so an absent key yields Boolean.parseBoolean(null), which is false;
     * only a value equal to "true" ignoring case yields true.
     */
    public static boolean getBoolean(String debugapi) {
        return Boolean.parseBoolean(getProperty(debugapi, null));
    }

    public static String getConnectAddress() {
        if (overrideProperties != null && !TextUtils.isEmpty(overrideProperties.getProperty("connect-address"))) {
            usingConnectAddress = false;
            return overrideProperties.getProperty("connect-address");
        }

        String serverSchema = BaseApplication.get().getString(R.string.msc_server_schema);
        String serverHost = BaseApplication.get().getString(R.string.msc_server_host);
        String serverPort = BaseApplication.get().getString(R.string.msc_server_port);

        usingConnectAddress = true;
        return (serverPort != null && !serverPort.isEmpty()) ?
                serverSchema + "://" + serverHost + ":" + serverPort :
                serverSchema + "://" + serverHost;
    }

    public static String getProperty(String key, String defaultValue) {
        if (overrideProperties != null) {
            // initCP stores keys lowercased with the same locale, so callers may pass any case;
            // for example Firebase.Notification.ApiKey finds firebase.notification.apikey.
            key = key.toLowerCase(Locale.ENGLISH);
            String v = overrideProperties.getProperty(key);
            // An empty override falls through to defaultValue, whereas the literal string "null"
            // is cached but returned as null, so a config can force a value to be absent instead
            // of using the default.
            if (!TextUtils.isEmpty(v)) {
                overrideCache.put(key, v);
                return "null".equals(v) ? null : v;
            }
        }
        return defaultValue;
    }


    /**
     * Resolves the authority to its provider package and accepts it when that package's signatures
     * match this app's, or when one of its signer certificates equals the fixed hex string below.
     * A uri with no authority returns false, and an authority that resolves to no provider returns
     * true.
     */
    public static boolean isTrustedProvider(@NonNull Uri uri) {
        String auth = uri.getAuthority();
        if (auth == null)
            return false;

        PackageManager pm = BaseApplication.get().getPackageManager();
        ProviderInfo providerInfo = pm.resolveContentProvider(auth, 0);
        if (providerInfo == null) {
            return true;
        }

        if (pm.checkSignatures(BaseApplication.get().getPackageName(), providerInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
            try {
                // Android P and later expose signers through signingInfo and older releases
                // through the deprecated signatures array, so the flag passed here and the field
                // read below must change together.
                PackageInfo info = pm.getPackageInfo(providerInfo.packageName,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);

                Signature[] signatures;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    signatures = info.signingInfo.getApkContentsSigners();
                else
                    //noinspection deprecation
                    signatures = info.signatures;
                if (signatures != null)
                    for (Signature sig : signatures) {
                        String sigStr = sig.toCharsString();
                        if ("3082028f308201f8a00302010202044940caff300d06092a864886f70d010105050030818a310b3009060355040613025553311330110603550408130a43616c69666f726e6961311230100603550407130953616e20446965676f311d301b060355040a13144d6f62696c652053797374656d732c20496e632e31173015060355040b130e4d6f62696c652053797374656d73311a3018060355040313114e696b6f6c6179204b7573736f76736b693020170d3038313231313038313033395a180f32303530303130353038313033395a30818a310b3009060355040613025553311330110603550408130a43616c69666f726e6961311230100603550407130953616e20446965676f311d301b060355040a13144d6f62696c652053797374656d732c20496e632e31173015060355040b130e4d6f62696c652053797374656d73311a3018060355040313114e696b6f6c6179204b7573736f76736b6930819f300d06092a864886f70d010101050003818d0030818902818100ae8d279be1372f6d84605e935d50d088f1f0ad30dbe03c946341f5d28bdfbd7cb1bff60969466e23a847e91d5531b44b1ebee5bdb96dc07212fb8c012f9a2b33f0ad12877577aa5ebc64e88cd9cbbbc83af8134ff9809afd3e4e3e20434411fb497e3b359d80b4aa09f52f58c5fd1e2a526f89fcae4a6aa526b1909c98fa70a30203010001300d06092a864886f70d0101050500038181002dc1b308d83cf0c0e7d17f891f8e3419341273efe2caa11b769fcb6bb1badcf256b101a607be5c1e2f35c2f6156682016abf2545aa9f9c75a16c0d0e7aaa8083972f1b1841f043ed48d650a027ff5fe4350796f085b5497c115981e8a25291377226848db08904ab754d739f02b026e9777b90e075bd4ab7f1d2f8512626de07".equals(sigStr)) {
                            return true;
                        }
                    }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Reached both when no signer matched and when reading the package info threw;
            // Debug.fail reports the package before false is returned.
            Debug.fail("Unverified content provider at " + providerInfo.packageName);
            return false;
        }

        return true;
    }


    /**
     * Loads overrides from the config content provider
     */
    private static Properties initCP() {
        // Used only for the elapsed time printed in the log line at the end.
        long startTime = System.currentTimeMillis();

        Properties result = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.fenlerel.msconfig.provider/get-config");
            // The SecurityException lands in the catch below, so an unverified provider leaves
            // result null just like a missing one.
            if (!isTrustedProvider(uri))
                throw new SecurityException("Bad content provider");

            ContentResolver resolver = BaseApplication.get().getContentResolver();
            cursor = resolver.query(uri, null, null, null, null);

            // Only the first row is read, and its second column (index 1) holds the whole config
            // as properties text.
            if (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(1);

                Properties props = new Properties();
                props.load(new StringReader(data));

                // Keys are copied lowercased with Locale.ENGLISH so getProperty, which lowercases
                // the same way, can match them; if two keys differ only by case, the one iterated
                // later replaces the earlier.
                result = new Properties();
                for (String key : props.stringPropertyNames()) {
                    String value = props.getProperty(key);
                    result.setProperty(key.toLowerCase(Locale.ENGLISH), value);
                }
            }
        } catch (Throwable t) {
            // ignored
        } finally {
            // Runs whether the query or parsing succeeded or threw, so the cursor is closed on
            // every path, including when it is null.
            IoUtils.closeQuietly(cursor);
        }

        // result is null when the provider is unverified, absent, returns no row or fails;
        // otherwise the log line prints every loaded pair.
        Log.e("Override", "initCP for " + (System.currentTimeMillis() - startTime) + " " + result);
        return result;
    }

    static {
        synchronized (ConnectConfig.class) {
            overrideProperties = initCP();

            // fall back to fc-gtm when gtmid is missing
            if (overrideProperties != null && !overrideProperties.containsKey("gtmid")) {
                String v = overrideProperties.getProperty("fc-gtm");
                if (v != null) {
                    overrideProperties.setProperty("gtmid", v);
                }
            }
        }
    }

    /**
     * Static initializers run in textual order and this field comes after the static block, so
     * overrideProperties is already set here; moving this line above the block would make it
     * always false.
     */
    public static final boolean hasOverrides = (overrideProperties != null);

    /** Screens that hold secrets allow screenshots only on a configured (overridden) build. */
    public static final boolean screenshotsAllowed = hasOverrides;
}
