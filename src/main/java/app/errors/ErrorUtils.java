/*
 * Turns failures into user-facing text and dialogs, and adds helpers for login prompts, purchase
 * analytics and signature checks, pending intents, wildcard URIs, query-condition strings and
 * locale charsets. The central path is getErrorMessage: it unwraps a throwable, looks up API error
 * codes through findApiException and getApiErrorMessage, and reports through two optional
 * VerifyResult out-parameters whether details should be shown and whether a report may be sent.
 * showMessage and showThrowable feed showErrorReport, which takes a numbered directory from
 * createErrorReportDir and then posts an ErrorDialog to the UI thread. The class has no fields, so
 * any shared state lives in BaseApplication, TagManager and preferences.
 */
package app.errors;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.box.BoxWrapperException;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.OOXML.OOXMLCanceledException;
import com.fenlerel.office.OOXML.OOXMLException;
import com.fenlerel.office.exceptions.AccessDeniedException;
import com.fenlerel.office.exceptions.Base64DecoderException;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.CannotAccessGoogleAccount;
import com.fenlerel.office.exceptions.ClientErrorException;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;
import com.fenlerel.office.exceptions.DummyMessageThrowable;
import com.fenlerel.office.exceptions.DuplicateFileOnServerException;
import com.fenlerel.office.exceptions.ErrorOpeningAttachment;
import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.InsufficientMemoryException;
import com.fenlerel.office.exceptions.InvalidFileNameException;
import com.fenlerel.office.exceptions.InvalidGoogleEntryException;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.exceptions.NotSupportedPictureFormat;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.exceptions.ServerErrorException;
import com.fenlerel.office.exceptions.StringResException;
import com.fenlerel.office.exceptions.UnsupportedCryptographyException;
import com.fenlerel.office.exceptions.UnsupportedFileFormatException;
import com.fenlerel.office.exceptions.UnsupportedOdfCryptographyException;
import com.fenlerel.office.exceptions.ZipException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.filesList.SDCardMissingException;
import com.fenlerel.office.filesList.SDCardUnmountedException;
import com.fenlerel.office.onlineDocs.NoAccountException;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.ui.SDCardRemovedException;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.onedrive.OneDriveWrapperException;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.tempFiles.TempFilesManagerDeadException;
import com.fenlerel.util.net.Tls12SocketFactory;

import com.fenlerel.util.IoUtils;
import app.core2.BaseApplication;
import app.billing.purchase.IapConfig;
import app.billing.purchase.PricingPlanInfo;
import connect.login.ConnectConfig;
import app.files.FileUtils;
import app.files.FileUtils2;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.core.main.common.VerifyResult;
import app.errorreport.ErrorDialog;
import app.errorreport.NoInternetDialog;
import app.errorreport.ReportFileFilter;
import app.errorreport.ReportSource;
import app.iap.web.GoPremiumActivity;
import app.iap.web.PurchaseHandler;
import app.logging.Logger2;
import e.k.x0.notification.PromoClickListener;
import agitation.WelcomeMessage;
import app.core.main.util.codec.Base64Codec;
import prefs.sync.PrefsUtil;
import app.config.ServerAddress;
import app.tags.TagManager;
import app.anon.ActionDialog;
import app.anon.NotificationHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.poi.POIException;
import org.apache.poi.hslf.exceptions.CorruptPowerPointFileException;

/**
 * Holds only static methods and no fields, so calls need no instance and pass nothing between each
 * other except through their arguments and return values.
 */
public final class ErrorUtils {

    /**
     * Test mode is on when the connect property iap.testMode reads as true; otherwise the
     * iapTestMode flag in the filebrowser_settings preferences decides. Boolean.valueOf is true
     * only for a case-insensitive "true", so a value such as "yes" or "1" falls through to the
     * preference.
     */
    public static boolean isIapTestMode() {
        if (Boolean.valueOf(ConnectConfig.getProperty("iap.testMode", "false")))
            return true;

        android.content.SharedPreferences sp = PrefsUtil.getPrefs("filebrowser_settings");
        boolean iapTest = sp.getBoolean("iapTestMode", false);
        return iapTest;
    }

    /**
     * Acts only on partner Pro or Premium builds. The partner class is looked up by name at run
     * time and its static launchEulaUrl is invoked, so any failure, including a missing class or
     * method, is caught and passed to Debug.reportException.
     */
    public static void launchUpswellEula(Activity activity, ViewGroup anchor) {
        if (VersionCompatibilityUtils.isPartnerPro() || VersionCompatibilityUtils.isPartnerPremium()) {
            try {
                Class<?> clazz = Class.forName("jp.upswell.upswausp.UPSWMethods");
                Method method = clazz.getMethod("launchEulaUrl", Activity.class, ViewGroup.class);
                // A null receiver is passed because the looked-up method is static.
                method.invoke(null, activity, anchor);
            } catch (Throwable th) {
                Debug.reportException(th, "UPSWMethods.launchEulaUrl not found");
            }
        }
    }

    /**
     * Same partner gate and reflective lookup as the EULA helper. The method found here takes a
     * Context and an Activity, so the application context goes first and the activity second.
     */
    public static void launchUpswellMailContact(Activity activity) {
        if (VersionCompatibilityUtils.isPartnerPro() || VersionCompatibilityUtils.isPartnerPremium()) {
            try {
                Class<?> clazz = Class.forName("jp.upswell.upswausp.fcm.UPSWUtils");
                Method method = clazz.getMethod("launchMailContact", Context.class, Activity.class);
                method.invoke(null, activity.getApplicationContext(), activity);
            } catch (Throwable th) {
                Debug.reportException(th, "UPSWMethods.launchMailContact not found");
            }
        }
    }

    /**
     * Same pattern as the EULA launcher, but it targets launchPPUrl. The activity and anchor view
     * are forwarded unchanged.
     */
    public static void launchUpswellPrivacyPolicy(Activity activity, ViewGroup anchor) {
        if (VersionCompatibilityUtils.isPartnerPro() || VersionCompatibilityUtils.isPartnerPremium()) {
            try {
                Class<?> clazz = Class.forName("jp.upswell.upswausp.UPSWMethods");
                Method method = clazz.getMethod("launchPPUrl", Activity.class, ViewGroup.class);
                method.invoke(null, activity, anchor);
            } catch (Throwable th) {
                Debug.reportException(th, "UPSWMethods.launchPPUrl not found");
            }
        }
    }

    /**
     * Forwards an incoming Firebase message to the partner class's static onMessageReceived on
     * partner builds only. A lookup or invocation failure is reported and the message is otherwise
     * not handled here.
     */
    public static void onUpswellMessageReceived(Context context, RemoteMessage remoteMessage) {
        if (VersionCompatibilityUtils.isPartnerPro() || VersionCompatibilityUtils.isPartnerPremium()) {
            try {
                Class<?> clazz = Class.forName("jp.upswell.upswausp.UPSWMethods");
                Method method = clazz.getMethod("onMessageReceived", Context.class, RemoteMessage.class);
                method.invoke(null, context, remoteMessage);
            } catch (Throwable th) {
                Debug.reportException(th, "UPSWMethods.onMessageReceived not found");
            }
        }
    }

    /**
     * Forwards a token refresh to the partner class with the given context on partner builds.
     * Failures are reported through Debug.reportException.
     */
    public static void onUpswellTokenRefresh(Context context) {
        if (VersionCompatibilityUtils.isPartnerPro() || VersionCompatibilityUtils.isPartnerPremium()) {
            try {
                Class<?> clazz = Class.forName("jp.upswell.upswausp.UPSWMethods");
                Method method = clazz.getMethod("onTokenRefresh", Context.class);
                method.invoke(null, context);
            } catch (Throwable th) {
                Debug.reportException(th, "UPSWMethods.onTokenRefresh not found");
            }
        }
    }

    /**
     * The sign-in prompt of the agitation bar: a login the user still has to finish
     * (ILogin.isPendingLogin) opens the login dialog again. Without an activity nothing is shown.
     */
    public static void showPrompt(@Nullable Activity activity) {
        // A finishing activity is treated the same as a missing one, so no dialog is created for a
        // screen that is closing.
        if (activity == null || activity.isFinishing())
            return;
        com.fenlerel.login.ILogin login = BaseApplication.getLoginService();
        if (login.isPendingLogin())
            login.createLoginDialog(false, 5, app.login.PrefUtils.isLoginMandatory());
    }

    /**
     * Takes Object so callers need no ActionDialog type; anything else trips Debug.assertFailed
     * and returns. At most one snackbar shows per call: the welcome snackbar when logged in and
     * pending, otherwise the sign-out snackbar when logged out and pending. Each is gated by a tag
     * flag that defaults to true. The matching pending flag is cleared after showing, so each
     * message appears once until the login service sets it again.
     */
    public static final void showSignInSnackbar(Object obj) {
        ActionDialog actionDialog;
        if (!(obj instanceof ActionDialog)) {
            Debug.assertFailed();
            return;
        }
        actionDialog = (ActionDialog) obj;
        TagManager.ensureLoaded(false);
        if (TagManager.getBooleanOrDefault("signInSnackbarEnabled", true) && BaseApplication.getLoginService().isLoggedIn() && BaseApplication.getLoginService().shouldShowSignInSnackbar()) {
            WelcomeMessage welcomeMessage = WelcomeMessage.Companion.create();
            // Title and body are joined with one space into a single line, with no action label
            // and no listener.
            actionDialog.showSnackbar(welcomeMessage.title + ' ' + welcomeMessage.body, null, null);
            BaseApplication.getLoginService().setShowSignInSnackbar(false);
        } else {
            TagManager.ensureLoaded(false);
            if (TagManager.getBooleanOrDefault("signOutSnackbarEnabled", true) && !BaseApplication.getLoginService().isLoggedIn() && BaseApplication.getLoginService().shouldShowSignOutSnackbar()) {
                // The message is formatted with the app name. The action button uses the sign-in
                // title and the shared PromoClickListener instance.
                actionDialog.showSnackbar(BaseApplication.get().getString(R.string.sign_out_snackbar_message, new Object[]{BaseApplication.get().getString(R.string.app_name)}), BaseApplication.get().getString(R.string.signin_title), PromoClickListener.instance);
                BaseApplication.getLoginService().setShowSignOutSnackbar(false);
            }
        }
    }

    /**
     * Either throws a more specific checked exception for four API error codes or returns its
     * argument unchanged, so callers can write throw translateApiException(e). Only a direct
     * ApiException is inspected, not its causes. Example: an ApiException carrying faeOutOfStorage
     * becomes a NotEnoughStorageException wrapping the original, while a plain IOException comes
     * back as the same object.
     */
    @NonNull
    public static <T extends Throwable> T translateApiException(@NonNull T t) throws NotEnoughStorageException, InvalidFileNameException, FileAlreadyExistsException, DownloadQuotaExceededException {
        if (t instanceof ApiException) {
            ApiException apiException = (ApiException) t;
            ApiErrorCode apiErrorCode = apiException.getApiErrorCode();
            Map<String, String> payload = apiException.getPayload();
            if (ApiErrorCode.downloadQuotaExceeded == apiErrorCode)
                throw new DownloadQuotaExceededException(t);
            if (ApiErrorCode.faeOutOfStorage == apiErrorCode)
                throw new NotEnoughStorageException(t);
            if (ApiErrorCode.faeNotFile == apiErrorCode)
                throw new InvalidFileNameException(apiException);
            if (ApiErrorCode.faeEntryAlreadyExists == apiErrorCode) {
                FileAlreadyExistsException fileAlreadyExistsException = new FileAlreadyExistsException(false);
                // The server's details of the existing item go into the exception's extras.
                if (payload != null)
                    for (Map.Entry<String, String> detail : payload.entrySet())
                        fileAlreadyExistsException.getExtras().putString(detail.getKey(), detail.getValue());
                throw fileAlreadyExistsException;
            }
        }
        // Non-API throwables and API codes without a mapping return the same instance, still typed
        // as T.
        return t;
    }

    @Nullable
    public static String getCurrentAccountId() {
        return BaseApplication.getLoginService().getAccountId();
    }

    /**
     * Sends one PAYSave analytics event, with the order id under gpa. Every value passes through
     * String.valueOf, so a null anotherUser or errorCode is sent as the text "null". successful is
     * "true" exactly when errorCode is null.
     */
    public static void reportPaySave(String orderId, boolean alreadyExists, String anotherUser, ApiErrorCode errorCode) {
        FirebaseEvent firebaseEvent = Analytics.newEvent("PAYSave");
        firebaseEvent.putParam("gpa", orderId);
        firebaseEvent.putParam("account", getCurrentAccountId());
        firebaseEvent.putParam("alreadyExists", String.valueOf(alreadyExists));
        firebaseEvent.putParam("anotherUser", String.valueOf(anotherUser));
        firebaseEvent.putParam("errorCode", String.valueOf(errorCode));
        firebaseEvent.putParam("successful", String.valueOf(errorCode == null));
        firebaseEvent.send();
    }

    /**
     * Sends one event with indexed parameters per plan. feature_i, name_i and origin_i are always
     * sent. level_i and premium_i are left out for font products, but only when the list has more
     * than four entries. Example: with six plans where plan 5 is a font product, feature_5 is sent
     * but level_5 and premium_5 are not. With three plans, the font check never applies. A null
     * list sends only account, errorCode and successful.
     */
    public static void reportPayGetFeatures(@Nullable List<PricingPlanInfo> list, ApiErrorCode errorCode) {
        FirebaseEvent event = Analytics.newEvent("PAYGetFeatures");
        event.putParam("account", getCurrentAccountId());
        event.putParam("errorCode", String.valueOf(errorCode));
        event.putParam("successful", String.valueOf(errorCode == null));
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PricingPlanInfo planInfo = list.get(i);
                boolean isFont = size > 4 && planInfo.productId.startsWith("com.fenlerel.office.fonts");
                // Locale.ENGLISH keeps the index digits ASCII whatever the device locale is, so
                // parameter names stay stable.
                event.putParam(String.format(Locale.ENGLISH, "feature_%d", i), planInfo.productId);
                if (!isFont) {
                    event.putParam(String.format(Locale.ENGLISH, "level_%d", i), planInfo.pricingPlan.level.toString());
                }
                event.putParam(String.format(Locale.ENGLISH, "name_%d", i), planInfo.pricingPlan.name);
                event.putParam(String.format(Locale.ENGLISH, "origin_%d", i), planInfo.pricingPlan.origin.toString());

                if (!isFont) {
                    event.putParam(String.format(Locale.ENGLISH, "premium_%d", i), String.valueOf(planInfo.pricingPlan.isPremium()));
                }
            }
        }
        event.send();
    }

    /**
     * FLAG_IMMUTABLE exists from API 23, so older devices get the flags unchanged and newer ones
     * get it OR-ed in. Example: FLAG_UPDATE_CURRENT on API 30 becomes FLAG_UPDATE_CURRENT |
     * FLAG_IMMUTABLE.
     */
    public static int addImmutableFlag(int flags) {
        return flags | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * This factory and the two below share the immutable-flag rule, and all three build the
     * PendingIntent from the application context rather than an activity.
     */
    public static PendingIntent createActivityPendingIntent(int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(BaseApplication.get(), requestCode, intent, addImmutableFlag(flags));
    }

    public static PendingIntent createBroadcastPendingIntent(int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(BaseApplication.get(), requestCode, intent, addImmutableFlag(flags));
    }

    public static PendingIntent createServicePendingIntent(int requestCode, @NonNull Intent intent, int flags) {
        return PendingIntent.getService(BaseApplication.get(), requestCode, intent, addImmutableFlag(flags));
    }

    /**
     * Looks only one level deep, at the throwable itself and its immediate cause; an ApiException
     * nested further down yields null. th must not be null, since getCause is called on it.
     */
    public static ApiException findApiException(Throwable th) {
        if (th instanceof ApiException) {
            return (ApiException) th;
        }
        Throwable cause = th.getCause();
        if (cause instanceof ApiException) {
            return (ApiException) cause;
        }
        return null;
    }

    /**
     * Appends the user's name in parentheses, or the email when the name is empty; when both are
     * null the plain title is returned. Example: a null name and the email e give "Title (e)".
     */
    public static String getCloudTitle() {
        String string = BaseApplication.get().getString(R.string.fenlerel_cloud_title_new);
        String name = BaseApplication.getLoginService().getName();
        String email = BaseApplication.getLoginService().getEmail();
        if (name != null || email != null) {
            StringBuilder title = new StringBuilder(BaseApplication.get().getString(R.string.fenlerel_cloud_title_new));
            title.append(' ').append('(').append(!TextUtils.isEmpty(name) ? name : email).append(')');
            string = title.toString();
        }
        return string;
    }

    /**
     * Joins values with "or"; buildColumnCondition describes the resulting text.
     */
    public static String buildOrCondition(@Nullable String columnName, @Nullable Set<String> values) {
        return buildColumnCondition("or", columnName, values);
    }

    /**
     * Each value is appended after the trimmed column text and a space, wrapped in single quotes,
     * so columnName carries its own comparison. Example: op "or", column "ext =", values {a, b}
     * gives ext = 'a' or ext = 'b', in the Set's iteration order. A null or empty set, or a null
     * column, gives the empty string.
     */
    public static String buildColumnCondition(@Nullable String op, @Nullable String columnName, @Nullable Set<String> values) {
        if (values == null || values.size() == 0 || columnName == null) {
            return "";
        }
        columnName = columnName.trim();

        StringBuilder sb = new StringBuilder();
        for (String val : values) {
            // The separator goes before every value except the first, which is detected by the
            // builder still being empty.
            if (sb.length() != 0) {
                sb.append(" ").append(op).append(" ");
            }

            sb.append(columnName).append(" '").append(val).append("'");
        }

        return sb.toString();
    }

    /**
     * Trims each non-blank piece, wraps it in parentheses and joins the pieces with op. Null and
     * blank pieces are dropped without leaving extra separators. Example: op "and" with pieces "
     * a=1 ", null, "b=2" gives (a=1) and (b=2). If every piece is blank, the result is empty.
     */
    public static String buildGroupedCondition(@Nullable String op, @Nullable String... pieces) {
        if (pieces == null || pieces.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String piece : pieces) {
            if (piece == null) {
                continue;
            }
            piece = piece.trim();
            if (piece.isEmpty()) {
                continue;
            }

            if (sb.length() != 0) {
                sb.append(" ").append(op).append(" ");
            }

            sb.append("(").append(piece).append(")");
        }

        return sb.toString();
    }

    /**
     * Chooses a legacy charset name from the device language's ISO 639-2 three-letter code. It
     * falls back to the display name of the platform default charset when the language is not in
     * the table or the runtime does not support the mapped charset. Example: a Greek locale (ell)
     * gives ISO-8859-7, and an unmapped language gives the default.
     */
    public static String getCharsetForLocale() {
        String defaultCharset = Charset.defaultCharset().displayName(Locale.getDefault());
        String iso3Language = Locale.getDefault().getISO3Language();
        // The raw-typed table is rebuilt on every call, which is why the lookup result is cast to
        // String.
        Hashtable hashtable = new Hashtable();
        hashtable.put("afr", "WINDOWS-1252");
        hashtable.put("aln", "WINDOWS-1252");
        hashtable.put("apc", "ISO-8859-6");
        hashtable.put("apd", "ISO-8859-6");
        hashtable.put("arb", "ISO-8859-6");
        hashtable.put("arq", "ISO-8859-6");
        hashtable.put("abv", "ISO-8859-6");
        hashtable.put("acm", "ISO-8859-6");
        hashtable.put("acq", "ISO-8859-6");
        hashtable.put("eus", "ISO-8859-1");
        hashtable.put("bqn", "WINDOWS-1251");
        hashtable.put("bul", "WINDOWS-1251");
        hashtable.put("bel", "WINDOWS-1251");
        hashtable.put("mkd", "WINDOWS-1251");
        hashtable.put("csc", "WINDOWS-1252");
        hashtable.put("hrv", "WINDOWS-1250");
        hashtable.put("ces", "ISO-8859-2");
        hashtable.put("cse", "ISO-8859-2");
        hashtable.put("dan", "WINDOWS-1252");
        hashtable.put("nld", "WINDOWS-1252");
        hashtable.put("eng", "WINDOWS-1252");
        hashtable.put("epo", "ISO-8859-3");
        hashtable.put("ekk", "ISO-8859-15");
        hashtable.put("fao", "WINDOWS-1252");
        hashtable.put("fin", "WINDOWS-1252");
        hashtable.put("fra", "WINDOWS-1252");
        hashtable.put("glg", "WINDOWS-1252");
        hashtable.put("deu", "WINDOWS-1252");
        hashtable.put("gsv", "WINDOWS-1252");
        hashtable.put("gsg", "WINDOWS-1252");
        hashtable.put("ell", "ISO-8859-7");
        hashtable.put("gss", "ISO-8859-7");
        hashtable.put("cpg", "ISO-8859-7");
        hashtable.put("heb", "ISO-8859-8");
        hashtable.put("hun", "ISO-8859-2");
        hashtable.put("hsh", "ISO-8859-2");
        hashtable.put("icl", "WINDOWS-1252");
        hashtable.put("isg", "WINDOWS-1252");
        hashtable.put("ita", "WINDOWS-1252");
        hashtable.put("ise", "WINDOWS-1252");
        hashtable.put("jpn", "SHIFT_JIS");
        hashtable.put("jsl", "SHIFT_JIS");
        hashtable.put("kor", "EUC-KR");
        hashtable.put("lap", "ISO-8859-10");
        hashtable.put("lav", "WINDOWS-1257");
        hashtable.put("lit", "WINDOWS-1257");
        hashtable.put("mlt", "ISO-8859-3");
        hashtable.put("nor", "WINDOWS-1252");
        hashtable.put("por", "WINDOWS-1252");
        hashtable.put("ghc", "WINDOWS-1252");
        hashtable.put("ron", "ISO-8859-2");
        hashtable.put("rms", "ISO-8859-2");
        hashtable.put("pol", "ISO-8859-2");
        hashtable.put("pso", "ISO-8859-2");
        hashtable.put("rsl", "KOI8-R");
        hashtable.put("rus", "WINDOWS-1251");
        hashtable.put("srp", "WINDOWS-1251");
        hashtable.put("rsb", "WINDOWS-1250");
        hashtable.put("tur", "WINDOWS-1254");
        hashtable.put("ukr", "ISO-8859-5");
        hashtable.put("zho", "GBK");
        String localeCharset = (String) hashtable.get(iso3Language);
        return (localeCharset == null || !Charset.isSupported(localeCharset)) ? defaultCharset : localeCharset;
    }

    /**
     * Maps eight API error codes to a localized message and clears showDetails for them. Any other
     * code, including null, returns null and leaves showDetails untouched. Several codes share
     * text: the three no-access codes use the access-denied string, and no-write and no-upload use
     * the write-permission string.
     */
    @Nullable
    public static String getApiErrorMessage(ApiErrorCode apiErrorCode, VerifyResult showDetails) {
        String message = null;
        if (apiErrorCode == ApiErrorCode.faeNoWriteAccess) {
            message = BaseApplication.get().getString(R.string.no_write_permissions_for_file_no_args);
            if (showDetails != null) {
                showDetails.value = false;
            }
        } else if (apiErrorCode == ApiErrorCode.faeNoAccessGranted) {
            message = BaseApplication.get().getString(R.string.box_net_err_access_denied);
            if (showDetails != null) {
                showDetails.value = false;
            }
        } else if (apiErrorCode == ApiErrorCode.faeEntryNotFound) {
            message = BaseApplication.get().getString(R.string.anon_file_not_found);
            if (showDetails != null) {
                showDetails.value = false;
            }
        } else if (apiErrorCode == ApiErrorCode.faeNoReadAccess) {
            message = BaseApplication.get().getString(R.string.box_net_err_access_denied);
            if (showDetails != null) {
                showDetails.value = false;
            }
        } else if (apiErrorCode == ApiErrorCode.faeNoUploadPermission) {
            message = BaseApplication.get().getString(R.string.no_write_permissions_for_file_no_args);
            if (showDetails != null) {
                showDetails.value = false;
            }
        } else if (apiErrorCode == ApiErrorCode.faeNoOwnerAccess) {
            message = BaseApplication.get().getString(R.string.box_net_err_access_denied);
            if (showDetails != null) {
                showDetails.value = false;
            }
        } else if (apiErrorCode == ApiErrorCode.downloadQuotaExceeded) {
            message = BaseApplication.get().getString(R.string.daily_download_quota_exceeded_error_message);
            if (showDetails != null) {
                showDetails.value = false;
            }
        } else if (apiErrorCode == ApiErrorCode.faeInBin) {
            message = BaseApplication.get().getString(R.string.the_file_was_deleted);
            if (showDetails != null) {
                showDetails.value = false;
            }
        }
        return message;
    }

    /**
     * Returns the text to show for a failure, or null when the failure should stay silent: hidden
     * cancellations, a dead temp-files manager, or a cancelled account operation. Both out-flags
     * start false, and only specific branches set them. Checks run in order, so a subtype must be
     * tested before its supertype; for example, FileNotFoundException is handled before the
     * general IOException branch and gets its own message.
     */
    public static String getErrorMessage(Throwable th, VerifyResult showDetails, VerifyResult allowSend) {
        String apiMessage;
        if (showDetails != null) {
            showDetails.value = false;
        }
        if (allowSend != null) {
            allowSend.value = false;
        }
        // A null throwable returns the empty string rather than a message or null.
        if (Debug.checkSilently(th == null)) {
            return "";
        }
        apiMessage = null;
        // unwrap nested OOXMLExceptions
        if (th instanceof OOXMLException) {
            // Unwrapping starts only when the outer wrapper carries an inner exception; otherwise
            // the wrapper stays and later maps to the unsupported-format text.
            if (((OOXMLException) th).getException() != null) {
                while (th instanceof OOXMLException) {
                    th = ((OOXMLException) th).getException();
                }
            }
        }
        // The loop repeats only through the generic fallback near the end, which replaces th with
        // its cause; every other branch returns. So a message is sought on the outermost throwable
        // first and then on each cause in turn.
        while (true) {
            ApiException apiException = findApiException(th);
            Throwable rootCause = null;
            if (apiException != null) {
                rootCause = apiException.getCause();
                // apiMessage is recomputed only when an ApiException is found at the current
                // level. It becomes the known-code text, or else the message of a
                // DummyMessageThrowable cause, and is used by the IOException branch and the
                // generic fallback.
                apiMessage = getApiErrorMessage(apiException.getApiErrorCode(), showDetails);
                if (apiMessage == null && (rootCause instanceof DummyMessageThrowable)) {
                    apiMessage = rootCause.getMessage();
                } else if (apiMessage == null) {
                    apiMessage = null;
                }
            }
            // These silent cases return null so callers can skip showing anything. A
            // CanceledException with showToUser set falls through to the login-failed text below.
            if (th instanceof OOXMLCanceledException) {
                return null;
            }
            if ((th instanceof CanceledException) && !((CanceledException) th).showToUser) {
                return null;
            }
            if (th instanceof TempFilesManagerDeadException) {
                return null;
            }
            // Matched by exact class name rather than instanceof, so subclasses of that exception
            // do not match.
            if (th.getClass().getName().equals("android.accounts.OperationCanceledException")) {
                return null;
            }
            if (th instanceof NeedsStoragePermission) {
                return BaseApplication.get().getString(R.string.permission_storage_cannot_read_folder_toast);
            }
            if (th instanceof NoInternetException) {
                return BaseApplication.get().getString(R.string.error_no_network);
            }
            if (th instanceof CanceledException) {
                return BaseApplication.get().getString(R.string.login_failed);
            }
            if (th instanceof OutOfMemoryError) {
                return BaseApplication.get().getString(R.string.not_enough_memory);
            }
            if ((th instanceof FileCorruptedException) || (th instanceof CorruptPowerPointFileException)) {
                return BaseApplication.get().getString(R.string.file_corrupted);
            }
            if (th instanceof PasswordInvalidException) {
                return BaseApplication.get().getString(R.string.invalid_password);
            }
            if (th instanceof UnsupportedCryptographyException) {
                return BaseApplication.get().getString(R.string.unsupported_cryptography);
            }
            if (th instanceof UnsupportedOdfCryptographyException) {
                return BaseApplication.get().getString(R.string.odf_encryption_not_supported);
            }
            if ((th instanceof UnsupportedFileFormatException) || (th instanceof POIException) || (th instanceof OOXMLException)) {
                return BaseApplication.get().getString(R.string.unsupported_file_format);
            }
            if (th instanceof FileNotFoundException) {
                // A non-null message is formatted into file_not_found unless it contains
                // .RemoteFiles; a null message, or one with that marker, gets the generic anon
                // text. Example: the message /sdcard/x.doc is shown inside the formatted text.
                if ((th.getMessage() == null || !th.getMessage().contains(".RemoteFiles")) && th.getMessage() != null) {
                    return String.format(BaseApplication.get().getString(R.string.file_not_found), th.getMessage());
                }
                return BaseApplication.get().getString(R.string.anon_file_not_found);
            } else if (th instanceof RemoteFileNotFoundException) {
                return BaseApplication.get().getString(R.string.file_not_found, th.getMessage());
            } else {
                if (th instanceof FileAlreadyExistsException) {
                    String alreadyExistsText;
                    String details = ((FileAlreadyExistsException) th).getDetails();
                    if (((FileAlreadyExistsException) th).isFolder()) {
                        alreadyExistsText = BaseApplication.get().getString(R.string.folder_already_exists);
                    } else {
                        alreadyExistsText = BaseApplication.get().getString(R.string.file_already_exists);
                    }

                    // Details from the exception go on a second line only when they are non-empty.
                    return !TextUtils.isEmpty(details) ? alreadyExistsText + "\n" + details : alreadyExistsText;
                } else if (th instanceof FolderNotFoundException) {
                    return BaseApplication.get().getString(R.string.error_text_while_cannot_access_deleted_account_folder);
                } else if (th instanceof CannotAccessGoogleAccount) {
                    return BaseApplication.get().getString(R.string.cannot_access_account);
                } else if (th instanceof OneDriveWrapperException) {
                    // For this type and the next two, the exception's own localized message is
                    // returned unchanged.
                    return th.getLocalizedMessage();
                } else if (th instanceof BoxWrapperException) {
                    return th.getLocalizedMessage();
                } else if (th instanceof StringResException) {
                    return th.getLocalizedMessage();
                } else if (th instanceof IOException) {
                    // An IOException shows details by default; only the write-access case clears
                    // the flag again. That case is found by the enum constant names appearing in
                    // the message text, not by an error code.
                    if (showDetails != null) {
                        showDetails.value = true;
                    }
                    String ioMessage = th.getMessage();
                    if (ioMessage != null && (ioMessage.contains(ApiErrorCode.faeNoWriteAccess.name()) || ioMessage.contains(ApiErrorCode.faeNoUploadPermission.name()))) {
                        String noWriteAccessText = BaseApplication.get().getString(R.string.no_write_permissions_for_file_no_args);
                        if (showDetails != null) {
                            showDetails.value = false;
                        }
                        return noWriteAccessText;
                    }
                    // SSLHandshakeException is a javax.net class, so it must be tested before the
                    // chain scan below, which would otherwise report it as no-network. Any other
                    // IOException with a java.net or javax.net class anywhere in its cause chain,
                    // itself included, maps to the no-network text.
                    if (!(th instanceof SSLHandshakeException)) {
                        boolean isNetworkError = false;
                        Throwable causeInChain = th;

                        // look for a java.net / javax.net exception in the cause chain
                        while (causeInChain != null) {
                            String name = causeInChain.getClass().getName();
                            if (name.startsWith("java.net.") || name.startsWith("javax.net.")) {
                                isNetworkError = true;
                                break;
                            }
                            causeInChain = causeInChain.getCause();
                        }
                        if (isNetworkError) {
                            return BaseApplication.get().getString(R.string.error_no_network);
                        }
                        // ENOSPC in the message maps to the not-enough-storage text. Failing that,
                        // a non-empty API message wins, and after that the generic stderr string.
                        if (ioMessage != null && ioMessage.contains("ENOSPC")) {
                            return BaseApplication.get().getString(R.string.not_enought_storage_for_temp_files_title);
                        }
                        if (!TextUtils.isEmpty(apiMessage)) {
                            return apiMessage;
                        }
                        return BaseApplication.get().getString(R.string.dropbox_stderr);
                    }
                    return BaseApplication.get().getString(R.string.server_not_accessible_error_msg);
                } else if (th instanceof NetworkException) {
                    return BaseApplication.get().getString(R.string.network_exception);
                } else if (th instanceof NetworkNotAvailableException) {
                    return BaseApplication.get().getString(R.string.error_no_network);
                } else if (th instanceof ZipException) {
                    return BaseApplication.get().getString(R.string.unsupported_file_format);
                } else if (th instanceof NotSupportedPictureFormat) {
                    return BaseApplication.get().getString(R.string.not_supported_picture_format_error);
                } else if (th instanceof InvalidGoogleEntryException) {
                    return BaseApplication.get().getString(R.string.invalid_entry_exception_msg_2);
                } else if (th instanceof SDCardRemovedException) {
                    return BaseApplication.get().getString(R.string.unavailable_external_storage);
                } else if (th instanceof SDCardMissingException) {
                    return BaseApplication.get().getString(R.string.sd_card_not_available);
                } else if (th instanceof SDCardUnmountedException) {
                    return th.getMessage();
                } else if (th instanceof DummyMessageThrowable) {
                    return th.getMessage();
                } else if (th instanceof ErrorOpeningAttachment) {
                    return BaseApplication.get().getString(R.string.error_opening_attachment);
                } else if (th instanceof Message) {
                    // Message exceptions set both out-flags themselves, from their _sendReport and
                    // _showDetails fields.
                    Message messageError = (Message) th;
                    String localizedMessage = th.getLocalizedMessage();
                    if (allowSend != null) {
                        allowSend.value = messageError._sendReport;
                    }
                    if (showDetails != null) {
                        showDetails.value = messageError._showDetails;
                    }
                    return localizedMessage;
                } else if (th instanceof AccessDeniedException) {
                    return BaseApplication.get().getString(R.string.no_write_permissions_for_file, th.getMessage());
                } else if (th instanceof ClientErrorException) {
                    return BaseApplication.get().getString(R.string.client_error_msg);
                } else if (th instanceof ServerErrorException) {
                    return BaseApplication.get().getString(R.string.server_error_msg);
                } else if (th instanceof NoAccountException) {
                    return BaseApplication.get().getString(R.string.account_missing);
                } else if (th instanceof DuplicateFileOnServerException) {
                    return BaseApplication.get().getString(R.string.duplicate_file_exists_on_server);
                } else if (th instanceof NotEnoughStorageException) {
                    return BaseApplication.get().getString(R.string.not_enought_storage_for_temp_files_title);
                } else if (th instanceof DownloadQuotaExceededException) {
                    return BaseApplication.get().getString(R.string.daily_download_quota_exceeded_error_message);
                } else if (th instanceof InvalidFileNameException) {
                    return BaseApplication.get().getString(R.string.invalid_file_name);
                } else if ("com.dropbox.client2.exception.DropboxServerException".equals(th.getClass().getName())) {
                    return th.toString();
                } else if (th.getMessage() == null || !th.getMessage().equals(BaseApplication.get().getString(R.string.error_text_while_cannot_access_account_folder))) {
                    if (apiMessage == null) {
                        // Without an API message, InsufficientMemoryException gets its own text. A
                        // throwable with a cause sends the loop round again on that cause. A root
                        // with no cause ends in unknown_error, plus its localized message on a new
                        // line, with details and reporting both allowed. Example: a
                        // RuntimeException wrapping an IOException whose cause is a java.net
                        // exception resolves on the second pass to the no-network text.
                        if (th instanceof InsufficientMemoryException) {
                            return BaseApplication.get().getString(R.string.insufficient_memory_message);
                        }
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            th = cause;
                        } else {
                            String unknownErrorText = BaseApplication.get().getString(R.string.unknown_error);
                            String localizedText = th.getLocalizedMessage();
                            if (localizedText != null && localizedText.length() > 0) {
                                unknownErrorText = unknownErrorText + '\n' + localizedText;
                            }
                            if (showDetails != null) {
                                showDetails.value = true;
                            }
                            if (allowSend != null) {
                                allowSend.value = true;
                            }
                            return unknownErrorText;
                        }
                    } else {
                        return apiMessage;
                    }
                } else {
                    String accountFolderMessage = th.getMessage();
                    if (showDetails != null) {
                        showDetails.value = true;
                    }
                    if (allowSend != null) {
                        allowSend.value = true;
                    }
                    return accountFolderMessage;
                }
            }
        }
    }

    /**
     * Returns what follows the last '*' in the final path segment, or null when there is no '*'.
     * The URI needs at least one path segment. Example: the segment report*.tar.gz gives .tar.gz.
     */
    @Nullable
    public static String getWildcardSuffix(@NonNull Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        int asPos = lastPathSegment.lastIndexOf('*');
        if (asPos < 0) {
            return null;
        } else {
            return lastPathSegment.substring(asPos + 1);
        }
    }

    /**
     * Splits at the first '*'. When the suffix holds two or more dots, only the text after the
     * last dot is returned; with zero or one dot the whole suffix comes back. Example: a*.tar.gz
     * gives gz, a*.doc gives .doc, and a* gives the empty string.
     */
    @Nullable
    public static String getWildcardExtension(@NonNull Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        int asPos = lastPathSegment.indexOf('*');
        if (asPos < 0) {
            return null;
        } else {
            String wcSuffix = lastPathSegment.substring(asPos + 1);
            int dot1 = wcSuffix.indexOf('.');
            int dot2 = wcSuffix.lastIndexOf('.');
            if (dot1 == dot2) {
                return wcSuffix;
            } else {
                return wcSuffix.substring(dot2 + 1);
            }
        }
    }

    /**
     * Returns the text before the first '*', or the whole last segment when there is none.
     * Example: img*.png gives img.
     */
    @NonNull
    public static String getWildcardPrefix(@NonNull Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        int asPos = lastPathSegment.indexOf('*');

        if (asPos < 0) {
            return lastPathSegment;
        }

        return lastPathSegment.substring(0, asPos);
    }

    /**
     * Produces the same result as getWildcardPrefix for every input.
     */
    @NonNull
    public static String getWildcardPrefixSegment(@NonNull Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        int asPos = lastPathSegment.indexOf('*');

        if (asPos < 0) {
            return lastPathSegment;
        }

        return lastPathSegment.substring(0, asPos);
    }

    /**
     * Joins all path segments with '/' and no leading slash. Every segment after the first is cut
     * at its first '*'; the first is kept whole. At least one segment is required. Example:
     * segments a, b*c, d give a/b/d.
     */
    public static String joinPathBeforeWildcard(Uri uri) {
        List<String> part = uri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        sb.append(part.get(0));
        int size = part.size();
        for (int i = 1; i < size; i++) {
            String segment = part.get(i);
            sb.append('/');
            int asPos = segment.indexOf('*');
            if (asPos >= 0) {
                sb.append(segment.substring(0, asPos));
            } else {
                sb.append(segment);
            }
        }
        return sb.toString();
    }

    /**
     * Same output as joinPathBeforeWildcard. A URI with no path segments fails the debug check and
     * throws IllegalArgumentException before any indexing.
     */
    @NonNull
    public static String buildPathWithoutWildcards(@NonNull Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        int nSegments = pathSegments.size();
        if (nSegments < 1) {
            Debug.check(false);
            throw new IllegalArgumentException();
        }

        String segment = pathSegments.get(0);
        StringBuilder sb = new StringBuilder(segment);

        for (int i = 1; i < nSegments; i++) {
            segment = pathSegments.get(i);
            int asPos = segment.indexOf('*');
            sb.append('/');
            if (asPos < 0) {
                sb.append(segment);
            } else {
                sb.append(segment, 0, asPos);
            }
        }

        return sb.toString();
    }

    /**
     * Performs the same steps, checks and output as buildPathWithoutWildcards.
     */
    @NonNull
    public static String buildPathWithoutWildcardsAlt(@NonNull Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        int nSegments = pathSegments.size();
        if (nSegments < 1) {
            Debug.check(false);
            throw new IllegalArgumentException();
        }

        String segment = pathSegments.get(0);
        StringBuilder sb = new StringBuilder(segment);

        for (int i = 1; i < nSegments; i++) {
            segment = pathSegments.get(i);
            int asPos = segment.indexOf('*');
            sb.append('/');
            if (asPos < 0) {
                sb.append(segment);
            } else {
                sb.append(segment, 0, asPos);
            }
        }

        return sb.toString();
    }

    /**
     * Publishes the promo name to TagManager, then takes the first non-empty value among
     * in-app-config, default-in-app-config and the monetization trial popup config. That value is
     * parsed into an IapConfig together with the holo flag.
     */
    @NonNull
    public static IapConfig loadInAppConfig(boolean holo, @Nullable InAppPurchaseApi.SubscriptionPriceRequestExtra extra) {
        String promo = "";
        if (extra != null && !TextUtils.isEmpty(extra.promoName)) {
            promo = extra.promoName;
        }
        // An empty string is pushed when extra is null or has no promo name, replacing any earlier
        // promo value.
        TagManager.pushString("promo", promo);

        String str;
        str = TagManager.getString("in-app-config");
        if (TextUtils.isEmpty(str)) {
            str = TagManager.getString("default-in-app-config");
        }

        if (TextUtils.isEmpty(str)) {
            str = MonetizationUtils.getTrialPopupConfig();
        }

        Logger2.log(Log.DEBUG, "SubscrStringLoader", "StringLoadedFromGTM: in-app-config = " + str);

        return new IapConfig(str, holo);
    }

    /**
     * True only when every bit of SOURCE_MOUSE is set in flags, not just any one bit it shares
     * with other sources.
     */
    public static boolean isMouseSource(int flags) {
        return (flags & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
    }

    public static boolean isCtrlOn(int flags) {
        return (flags & KeyEvent.META_CTRL_ON) == KeyEvent.META_CTRL_ON;
    }

    public static boolean isShiftOn(int flags) {
        return (flags & KeyEvent.META_SHIFT_ON) == KeyEvent.META_SHIFT_ON;
    }

    /**
     * Builds a handler from a class name whose class must expose a public constructor taking
     * GoPremiumActivity. Any failure, including a missing class or a type that is not a
     * PurchaseHandler, is logged and null is returned.
     */
    public static PurchaseHandler createInstanceByClassName(GoPremiumActivity activity, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getConstructor(GoPremiumActivity.class);
            return (PurchaseHandler) constructor.newInstance(activity);
        } catch (Throwable th) {
            Debug.logException(th);
        }

        return null;
    }

    /**
     * Builds a query of container, only-items, channel, promo, license_level and is_trial, each
     * URL-encoded as UTF-8, and appends it to the applications config endpoint. It then fetches
     * the response and parses the body into an IapConfig. URLEncoder.encode throws on a null
     * argument, so every string field of extra must be set. Network and parse failures propagate
     * to the caller.
     */
    @NonNull
    public static IapConfig loadSubscriptionConfig(String holo, String flavor, @NonNull InAppPurchaseApi.SubscriptionPriceRequestExtra extra)
            throws Throwable
    {
        // container
        String str = "container=" + URLEncoder.encode(holo, "UTF-8");

        str += "&only-items=" + URLEncoder.encode(flavor, "UTF-8");

        str += "&channel=" + URLEncoder.encode(extra.channel, "UTF-8");
        str += "&promo=" + URLEncoder.encode(extra.promoName, "UTF-8");
        str += "&license_level=" + URLEncoder.encode(extra.licenseLevel, "UTF-8");
        str += "&is_trial=" + URLEncoder.encode(String.valueOf(extra.isTrial), "UTF-8");

        // build server url string
        String url = ServerAddress.getMsApplicationsContextPath("/config/json?");
        url += str;

        // load config from server
        Logger2.log(Log.DEBUG, "SubscrStringLoader", "StringLoaded: server?params = " + url);

        URL link = new URL(url);
        URLConnection conn = link.openConnection();
        // TLS 1.2 is forced before getInputStream, which is where the connection is actually
        // opened and the handshake happens. The connect timeout is 5000 ms.
        Tls12SocketFactory.forceTLSv12(conn);
        conn.setConnectTimeout(5000);

        InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
        BufferedReader reader = new BufferedReader(inputStreamReader);

        IapConfig config = new IapConfig(reader, true);
        // The request extra is stored on the parsed config, so later code sees the parameters the
        // config was fetched with.
        config.config = extra;

        return config;
    }

    /**
     * Invokes a static method with the given name that takes one RequestFinishedListener. Failures
     * are only logged, in which case this code does not call the listener.
     */
    public static void invokeReflectiveMethod(String methodName, InAppPurchaseApi.RequestFinishedListener l, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, InAppPurchaseApi.RequestFinishedListener.class);
            method.invoke(null, l);
        } catch (Throwable th) {
            Debug.logException(th);
        }
    }

    /**
     * Verifies a Base64 SHA1withRSA signature over the signed data's bytes, using an X.509-encoded
     * RSA public key that is itself Base64. When the signature is empty and ConnectConfig reports
     * overrides, the method returns true before any other check. Otherwise, missing data returns
     * false. Key-parsing problems throw IllegalArgumentException, a missing RSA algorithm throws
     * RuntimeException, and problems during verification are logged and give false.
     */
    public static boolean verifyPurchaseSignature(String publicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signature) && ConnectConfig.hasOverrides) {
            Logger2.log(-1, "IABUtil/Security", "Purchase verification FORCED: " +
                                                "missing signature!!!");
            return true;
        }
        if (TextUtils.isEmpty(signedData) ||
            TextUtils.isEmpty(publicKey) ||
            TextUtils.isEmpty(signature)) {
            Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = null;
        try {
            byte[] bytes = Base64Codec.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
            key = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            if (sig.verify(Base64Codec.decode(signature))) {
                return true;
            }
            Log.e("IABUtil/Security", "Signature verification failed.");
        } catch(NoSuchAlgorithmException e) {
            Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("IABUtil/Security", "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
        }
        return false;
    }

    /**
     * Posts a notification on the download_quota_exceeded_channel channel, with the
     * getErrorMessage text as both the content and the expanded big text. The fixed id means a
     * later failure replaces the earlier notification instead of adding another.
     */
    public static void showDownloadFailedNotification(Throwable th) {
        String downloadingFailed = BaseApplication.get().getString(R.string.file_downloading_failed);
        String errorMessage = getErrorMessage(th, null, null);
        android.app.NotificationManager notificationManager = (android.app.NotificationManager)
                BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.get(), "download_quota_exceeded_channel")
                .setContentTitle(downloadingFailed)
                .setContentText(errorMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(errorMessage));
        NotificationHelper.applyIcon(builder, android.R.drawable.stat_notify_error);
        // Channels, introduced in API 26, govern importance on newer devices, so priority and
        // defaults are set on the builder only for API 25 and below.
        if (android.os.Build.VERSION.SDK_INT <= 25) {
            builder.setPriority(android.app.Notification.PRIORITY_HIGH);
            builder.setDefaults(android.app.Notification.DEFAULT_ALL);
        }
        notificationManager.notify(78563, builder.build());
    }

    /**
     * Wraps plain text in a DummyMessageThrowable. getErrorMessage returns that throwable's
     * message, so the usual error dialog shows the text as given.
     */
    public static void showMessage(Activity activity, String message) {
        showThrowable(activity, new DummyMessageThrowable(message), null);
    }

    public static void showThrowable(Activity activity, Throwable th, DialogInterface.OnDismissListener onDismissListener) {
        // Activities implementing ReportSource add their current document file and name to the
        // report.
        if (activity instanceof ReportSource) {
            ReportSource source = (ReportSource) activity;
            showErrorReport(activity, th, onDismissListener, null, source.getFile(), source.getName(), null);
        } else {
            showErrorReport(activity, th, onDismissListener, null, null, null, null);
        }
    }

    /**
     * Creates a report directory when none is given, then posts the ErrorDialog to the activity's
     * UI thread, so callers may be on any thread. If anything throws, including directory
     * creation, the dismiss listener is called with null so the caller's follow-up still runs.
     */
    public static void showErrorReport(Activity activity, Throwable th, DialogInterface.OnDismissListener onDismissListener, File dir, File document, String documentName, File log) {
        try {
            if (dir == null) {
                dir = createErrorReportDir();
            }
            activity.runOnUiThread(new ErrorDialog(activity, th, onDismissListener, dir, document, documentName, log));
        } catch (Throwable th2) {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
            }
        }
    }

    /**
     * Posts a NoInternetDialog on the UI thread. Any failure is swallowed, and unlike
     * showErrorReport the listener is not called in that case.
     */
    public static void showDismissableDialog(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        try {
            activity.runOnUiThread(new NoInternetDialog(activity, onDismissListener));
        } catch (Throwable th) {
        }
    }

    public static File createErrorReportDir() {
        try {
            // Recursively deletes entries accepted by ReportFileFilter whose last modification is
            // more than 1209600000 ms old. Failures here are ignored so that cleanup does not
            // prevent creating a new report directory.
            for (File file : FileUtils2.getAppExternalDir().listFiles(new ReportFileFilter())) {
                if (System.currentTimeMillis() - file.lastModified() > 1209600000) {
                    FileUtils.deleteRecursively(file);
                }
            }
        } catch (Throwable th) {
        }
        File appExternalDir = FileUtils2.getAppExternalDir();
        // Probes error_report_1, error_report_2 and so on, and creates the first name that does
        // not exist; null is returned if mkdirs fails. Example: with error_report_1 and
        // error_report_2 present, error_report_3 is created.
        for (int pos = 1; ; pos++) {
            File reportDir = new File(appExternalDir,
                new StringBuilder("error_report_").append(Integer.toString(pos)).toString());
            if (!reportDir.exists()) {
                if (!reportDir.mkdirs()) {
                    return null;
                }
                return reportDir;
            }
        }
    }

    /**
     * Decodes the Base64 text and reads BaseAccount objects from one ObjectInputStream until end
     * of stream. End of stream arrives as EOFException and ends the loop normally. Any other
     * IOException is reported and the accounts read so far are returned.
     */
    public static List<BaseAccount> deserializeAccounts(String encodedAccounts) {
        // Android's Base64.decode throws IllegalArgumentException on malformed input, which
        // happens here before any stream is opened and is not caught by this method.
        byte[] allAccountsData = Base64.decode(encodedAccounts, Base64.DEFAULT);
        List<BaseAccount> list = new ArrayList<>();
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;

        bais = new ByteArrayInputStream(allAccountsData);
        list.clear();
        BaseAccount account;

        try {
            ois = new ObjectInputStream(bais);

            while (true) {
                account = null;
                try {
                    account = (BaseAccount) ois.readObject();
                } catch (ClassNotFoundException e) {
                    // An entry whose class cannot be found yields no account and is skipped. It is
                    // reported unless the exception message names the excluded account class.
                    if (e.getMessage() != null && e.getMessage().contains("AmazonDriveAccount")) {
                        // AmazonDriveAccount entries are skipped without reporting
                    } else {
                        Debug.reportException(e);
                    }
                }
                if (account != null) {
                    list.add(account);
                }
            }

        } catch (EOFException ignored) {
        } catch (FileNotFoundException ignored) {
        } catch (IOException e) {
            Debug.reportException(e);
        } finally {
            // Both streams are closed quietly on every exit path from the read loop.
            IoUtils.closeQuietly(ois);
            IoUtils.closeQuietly(bais);
        }

        return list;
    }
}
