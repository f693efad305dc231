/*
 * Base of the chained sign-up and account dialogs. Each dialog keeps the session manager, a
 * tracking action and a link to the dialog that opened it, and these links let code find the root
 * dialog or dismiss the whole chain. Static helpers keep the in-progress sign-up (email, phone,
 * name, password, invite id, code expiration) in the "lastEnteredData" preferences, so input
 * survives dialogs being closed and replaced. clearEnteredData wipes it when the flow ends or is
 * abandoned. Instance helpers check email and phone formats and show message dialogs. They also
 * map API error codes to user-facing text.
 */
package account.settings.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.StringRes;

import com.fenlerel.office.util.DialogUtils;
import app.backup.FileBrowserActivity;
import app.backup.SendChatMessageTask;
import app.core2.BaseApplication;
import app.login.AccountFeatures;
import com.fenlerel.connect.client.utils.ConnectLog;
import connect.login.ConnectClientManager;
import connect.login.ConnectConfig;
import com.fenlerel.connect.client.utils.ApiErrors;
import prefs.sync.PrefsUtil;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;

import org.apache.commons.validator.routines.EmailValidator;

public class SignUpDialog extends ConnectDialog {


    /**
     * Session manager; its login host activity is used as context and for binding calls.
     */
    public ConnectClientManager host;
    /** The same session manager as host, under the name other dialogs' code reads. */
    public ConnectClientManager manager;
    /**
     * Logged each time the dialog is shown and passed as the source of requests.
     */
    public String trackingAction;
    /**
     * Dialog that opened this one, or null for the root of the chain.
     */
    public SignUpDialog parent;

    // verify the "name@email.com" format
    public static EmailValidator emailValidator = EmailValidator.getInstance();

    /**
     * Null is never valid; other text goes to the shared Commons Validator email check.
     */
    public static boolean isValidEmail(String target) {
        return target != null && emailValidator.isValid(target);
    }

    public static boolean isValidPhone(String target) {
        return target != null && android.util.Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Callers pass title 0, buttonId 0 and a null action when they have no title or extra action;
     * the other button is always labelled close.
     */
    public static void showDialog(Context context, @StringRes int title, String message, int buttonId, Runnable action) {
        ConnectDialog.showConfirmDialog(context, title, message, buttonId, action, R.string.close);

    }

    public static void showContextMessage(Context context, @StringRes int title, @StringRes int message) {
        showDialog(context, title, context.getString(message), 0, null);
    }

    /**
     * String concatenation gives text such as "<unknown error text>:clientError", or ":null" for a
     * null code.
     */
    public static void showUnknownError(Context context, ApiErrorCode error) {
        String message = context.getString(R.string.error_unknown) + ":" + error;

        showDialog(context, 0, message, 0, null);
    }

    /**
     * The superclass is built on the login host activity, so host must be non-null. host and
     * manager hold the same object.
     */
    public SignUpDialog(ConnectClientManager host, String trackingAction, int style, boolean allowTap, SignUpDialog parent) {
        super(host.getLoginHost(), style, allowTap);

        this.trackingAction = trackingAction;
        this.host = host;
        this.manager = host;
        this.parent = parent;

        // The layout may have no right_side_action view, so findViewById can return null here.
        View accessibilityFocusableElement = findViewById(R.id.right_side_action);
        if (accessibilityFocusableElement != null)
            accessibilityFocusableElement.setFocusable(false);
    }

    /**
     * Only clientError has its own text; other codes show the unknown-error message with the code
     * appended.
     */
    public void handleError(ApiErrorCode e) {
        if (e == ApiErrorCode.clientError) {
            showMessage(R.string.activation_error);
        } else {
            String message = getContext().getString(R.string.error_unknown) + ":" + e;

            showDialogMessage(0, message, 0, null);
        }
    }

    public void showMessage(@StringRes int id) {
        showDialogMessage(0, getContext().getString(id), 0, null);
    }

    /**
     * A null code means the reset was sent. The three rate-limit codes share one message and are
     * shown even if handled, while other errors are shown only when unhandled.
     */
    public void handlePasswordResetError(String account, ApiException result, boolean handled) {
        ApiErrorCode error = ApiErrors.errorCodeOf(result);

        if (error == null) {
            showNotice(R.string.password_reset_new_msg);
        } else if (error.in(ApiErrorCode.tooManyResendValidationRequests,
                ApiErrorCode.tooManyResetPasswordRequests,
                ApiErrorCode.tooManyResetPasswordAttempts)) {
            showMessage(R.string.too_many_validation_request);
        } else if (!handled) {
            handleError(error);
        }
    }

    public void showNotice(@StringRes int message) {
        showDialogMessage(0, getContext().getString(message), 0, null);
    }


    public void showMessageWithAction(@StringRes int message, @StringRes int action, Runnable callback) {
        showDialogMessage(0, getContext().getString(message), action, callback);
    }

    /**
     * Stores invite data for after sign-up. With no data passed in, it falls back to the stored
     * invite id and the entered phone, or else the entered email. host.loginCallback is set
     * whenever an invite id results.
     */
    public void applyInviteData(String data, String source, ILogin.ActionHandler callback) {
        int showEnter = 0;
        if (TextUtils.isEmpty(data)) {
            data = getFriendInviteId();
            source = getEnteredPhone();
            if (TextUtils.isEmpty(source))
                source = getEnteredEmail();
        } else {
            // Marks that the caller passed data; stored values that were only read back are never
            // rewritten.
            showEnter = 1;
        }

        if (!TextUtils.isEmpty(data)) {
            host.loginCallback = callback;
            if (showEnter != 0) {
                // Wipes every stored sign-up field, password included, before writing the new
                // invite id. A source such as "+15550100" is then kept as the phone, an email as
                // the email, and anything else is dropped.
                clearEnteredData();
                PrefsUtil.putString2("lastEnteredData", "friendInviteId", data);

                if (isValidPhone(source)) {
                    saveEnteredPhone(source);
                } else if (isValidEmail(source)) {
                    saveEnteredEmail(source);
                }
            }
        }
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and the recent-apps preview. It is skipped
     * when ConnectConfig.hasOverrides is set.
     */
    public void disableScreenshots() {
        if (ConnectConfig.hasOverrides)
            return;
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static void saveEnteredEmail(String email) {
        PrefsUtil.putString2("lastEnteredData", "enteredEmail", email);
    }

    public static void saveEnteredPhone(String phone) {
        PrefsUtil.putString2("lastEnteredData", "enteredPhone", phone);
    }

    public void showDialogMessage(@StringRes int title, String message, @StringRes int buttonId, Runnable callback) {
        showDialog(getContext(), title, message, buttonId, callback);
    }

    /**
     * The prefix is "+" and the code: 44 and "7700900123" give "+447700900123", while
     * "+447700900123" is returned unchanged.
     */
    public static String ensureCountryPrefix(int countryCode, String phone) {
        String prefix = '+' + Integer.toString(countryCode);
        return phone.startsWith(prefix) ? phone : prefix + phone;
    }

    /**
     * -1 means no country code was stored.
     */
    public static int getLastEnteredCountryCode() {
        SharedPreferences preferences = PrefsUtil.getPrefs("lastEnteredData");
        return preferences.getInt("enteredCountryCode", -1);
    }

    /**
     * Removes every key the flow writes, including the code expiration, the verification type and
     * the SMS send time.
     */
    public static void clearEnteredData() {
        SharedPreferences preferences = PrefsUtil.getPrefs("lastEnteredData");
        PrefsUtil.removePrefs(preferences, "enteredEmail", "friendInviteId", "enteredPhone", "enteredCountryCode", "enteredName", "enteredPass", "verificationType", "codeExpirationTime", "sendSMSTimeId");
    }

    /**
     * The getters return "" for a missing key, never null.
     */
    public static String getFriendInviteId() {
        SharedPreferences preferences = PrefsUtil.getPrefs("lastEnteredData");
        return preferences.getString("friendInviteId", "");
    }

    public static String getEnteredEmail() {
        SharedPreferences preferences = PrefsUtil.getPrefs("lastEnteredData");
        return preferences.getString("enteredEmail", "");
    }

    public static String getEnteredPassword() {
        SharedPreferences preferences = PrefsUtil.getPrefs("lastEnteredData");
        return preferences.getString("enteredPass", "");
    }

    public static String getEnteredPhone() {
        SharedPreferences preferences = PrefsUtil.getPrefs("lastEnteredData");
        return preferences.getString("enteredPhone", "");
    }

    /**
     * An unset expiration reads as 0 and a missing timeout stores 0, both earlier than now, so
     * either gives false.
     */
    public static boolean hasValidCode() {
        SharedPreferences preferences = PrefsUtil.getPrefs("lastEnteredData");
        long codeExpirationTime = preferences.getLong("codeExpirationTime", 0);
        return codeExpirationTime >= System.currentTimeMillis();
    }

    public static void saveSendSmsTime() {
        PrefsUtil.putLong2("lastEnteredData", "sendSMSTimeId", System.currentTimeMillis());
    }

    /**
     * A null result stores nothing. Otherwise the payload "timeout" is read as milliseconds:
     * "60000" at time T stores T + 60000, while an empty value stores 0. Non-numeric text makes
     * Long.parseLong throw NumberFormatException.
     */
    public static void saveCodeExpiration(ApiException result, int verificationType) {
        if (result != null) {
            String timeoutStr = result.getPayload().get("timeout");
            long time = 0;
            if (!TextUtils.isEmpty(timeoutStr)) {
                long timeout = Long.parseLong(timeoutStr);
                time = System.currentTimeMillis() + timeout;
            }
            PrefsUtil.putLong2("lastEnteredData", "codeExpirationTime", time);
            PrefsUtil.putInt2("lastEnteredData", "verificationType", verificationType);
        }
    }

    /**
     * The id must name an EditText in this dialog's layout, or the cast fails.
     */
    public String getFieldText(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * Asks before leaving only if any sign-up data is stored; "yes" and the no-data case both go
     * to onDismissRequested. SignUpForm saves its fields first, so the check sees current input.
     */
    public void confirmDiscardOrClose() {
        Context context = getContext();
        final String registertNotFinishedPrompt = context.getString(R.string.discard_sign_up);

        boolean hasEnteredData =
                !TextUtils.isEmpty(getEnteredEmail()) ||
                        !TextUtils.isEmpty(getEnteredPhone()) ||
                        !TextUtils.isEmpty(PrefsUtil.getPrefs("lastEnteredData").getString("enteredName", "")) ||
                        !TextUtils.isEmpty(getEnteredPassword());

        if (hasEnteredData)
            showConfirmDialog(context, 0, registertNotFinishedPrompt, R.string.yes, this::onDismissRequested, R.string.cancel);
        else
            onDismissRequested();
    }

    /**
     * Stops at the first empty field and shows one message. Whitespace counts as filled, and no
     * ids at all gives true.
     */
    public boolean checkRequiredFields(int messageId, int... ids) {
        for (int id : ids) {
            if (((EditText) findViewById(id)).getText().toString().isEmpty()) {
                showMessage(messageId);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs only when signed in. host.loginCallback must then be a FileBrowserActivity, which gets
     * the stored invite id (possibly "") on its UI thread. The callback and stored data are
     * cleared afterwards.
     */
    public void finishHost() {
        ConnectClientManager host = this.host;
        String inviteId = getFriendInviteId();

        if (host.isSignedIn()) {
            FileBrowserActivity activity = (FileBrowserActivity) host.loginCallback;
            activity.runOnUiThread(new SendChatMessageTask(activity, inviteId));
            host.loginCallback = null;
            clearEnteredData();
        }
    }

    /**
     * Call directly this to remove the dialog and all its parents
     */
    public void onDismissRequested() {
        // After a completed sign-in the whole chain closes; otherwise the unfinished input is
        // discarded and the dialogs above the root close.
        if (host.isSignedIn()) {
            finishHost();
            dismissChain();
        } else {
            clearEnteredData();
            dismissWithParents();
        }
    }

    /**
     * Dismiss chain of dialogs: This dialog and all its parent dialogs
     */
    public void dismissChain() {
        // The recursion dismisses the root first and then each dialog down to this one. Each level
        // catches its own exception, so one failure does not stop the rest.
        try {
            if (parent != null)
                parent.dismissChain();
            dismiss();
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            // A dialog whose window is already gone throws "not attached to window manager", which
            // is ignored; other messages are logged, and a null message is not.
            if (message != null && !message.endsWith("not attached to window manager"))
                Debug.logException(e);
        }
    }

    /**
     * Dismisses only dialogs that have a parent, so the root stays showing; startVerification
     * relies on this by making the root the new dialog's parent.
     */
    public void dismissWithParents() {
        if (parent != null) {
            parent.dismissWithParents();
            dismiss();
        }
    }

    @Override
    public void show() {
        // Any failure to show is swallowed, and the tracking action is logged either way.
        try {
            super.show();
        } catch (Throwable e) {
            // failures to show are ignored
        }
        ConnectLog.log("trackAction:", trackingAction);
    }

    /**
     * Null when there is no session manager; otherwise the login host activity.
     */
    public Activity getActivity() {
        if (host == null) {
            return null;
        }
        return host.getLoginHost();
    }

    /**
     * Follows parent links to the dialog that has none.
     */
    public SignUpDialog getRootDialog() {
        return parent != null ? parent.getRootDialog() : this;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onReady() {

    }

    /**
     * Opens the sign-up dialog for the given value, with the root of this chain as its parent,
     * then closes this dialog and the ones above the root.
     */
    public static void startVerification(SignUpDialog logger, String phone, String source) {
        SignUpDialog rootDialog = logger.getRootDialog();
        // The phone path needs a valid phone and phone sign-up enabled in host.config, which must
        // be an AccountFeatures.
        if (phone != null && isValidPhone(phone) && ((AccountFeatures) logger.host.config).isPhoneSignUpEnabled()) {
            saveEnteredPhone(phone);
            logger.showDialogDelayed(new SignUpWithPhoneDialog(logger.host, rootDialog, source, phone != null));
        } else {
            // Anything else, including null, is stored as the entered email and opens the email
            // dialog.
            saveEnteredEmail(phone);
            logger.showDialogDelayed(new SignUpWithEmailDialog(logger.host, rootDialog, source, phone != null, null));
        }
    }

    /**
     * Shows the given dialog, then dismisses this dialog and its parents shortly after.
     *
     * @param dialog the dialog we want to show
     */
    public void showDialogDelayed(SignUpDialog dialog) {
        // The new dialog is shown first and this chain is dismissed 200 ms later on the main
        // handler, so a dialog stays on screen during the switch.
        DialogUtils.showDialogNow(dialog);
        BaseApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissWithParents();
            }
        }, 200);
    }

}
