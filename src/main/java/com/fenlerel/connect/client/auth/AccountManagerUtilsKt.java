package com.fenlerel.connect.client.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.WriteMode;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.utils.ConnectLog;
import com.fenlerel.connect.client.utils.ProgressDialogHelper;
import com.fenlerel.connect.client.utils.ThrowingTask;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.CommandServer;
import com.fenlerel.filemano.R;
import com.fenlerel.office.util.DialogUtils;

import org.apache.commons.io.input.CountingInputStream;
import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.about.utils.ActivityUtils;
import app.connect.account.auth.AccountsUpdateListener;
import app.connect.account.auth.RetrySignInTask;
import app.connect.account.auth.SignInCallback;
import app.connect.account.auth.SignOutCallback;
import app.connect.remote.Callback;
import app.connect.remote.ErrorCallback;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;
import app.connect.remote.Result;
import app.core.KnownAppPackages;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import connect.login.BooleanFlag;
import connect.login.ConnectClientManager;
import net.ixrino.NetworkUtils;
import prefs.sync.PrefsHelper;
import prefs.sync.PrefsUtil;

/**
 * The connect login's helpers around the Android "Accounts" entry (one system account of the
 * app's account type holding the session token JSON), small preference accessors, the progress
 * wrapper for remote calls and the Dropbox chunked upload. (Java form of the former Kotlin file;
 * the names other callers use are kept beside the original ones.)
 */
public final class AccountManagerUtilsKt {
    private static final String AUTHENTICATOR_PACKAGE_NAME_KEY = "com.fenlerel.connect.client.auth.AUTHENTICATOR_PACKAGE_NAME";
    private static final String TOKEN_KEYS_KEY = "com.fenlerel.connect.client.auth.TOKEN_KEYS";
    private static final String ACCOUNT_ID_KEY = "com.fenlerel.connect.client.auth.ACCOUNT_ID";
    private static final long UPLOAD_CHUNK_SIZE = 8388608L;

    private AccountManagerUtilsKt() {
    }

    public static String getFenlerelAccountType() {
        return BaseApplication.get().getString(R.string.fenlerel_account_type);
    }

    public static String getAccountType() {
        return getFenlerelAccountType();
    }

    public static void runIfNetworkAvailable(@Nullable Activity context, ThrowingTask action) {
        if (isOnline()) {
            try {
                // Errors from action are logged, not rethrown, so callers never see them.
                action.execute();
            } catch (Throwable e) {
                ConnectLog.log("error executing network action", e);
            }
        } else {
            // Offline, action never runs and only the dialog is shown; context may be null.
            BaseApplication.get().connectHandler.showDismissableDialog(context, null);
        }
    }

    public static boolean isOnline() {
        return NetworkUtils.isStrictNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return isOnline();
    }

    /** The device's push id, which the connect server knows the installation by. */
    public static String getClientId() {
        return BaseApplication.get().connectHandler.deviceId;
    }

    public static String getStringPref(String prefsName, String key, @Nullable String defaultValue) {
        return PrefsUtil.getPrefs(prefsName).getString(key, defaultValue);
    }

    public static void putStringPref(String prefsName, String key, @Nullable String value) {
        PrefsUtil.getPrefs(prefsName).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(String prefsName, String key, boolean defaultValue) {
        return PrefsUtil.getPrefs(prefsName).getBoolean(key, defaultValue);
    }

    public static void putBooleanPref(String prefsName, String key, boolean value) {
        PrefsUtil.getPrefs(prefsName).edit().putBoolean(key, value).apply();
    }

    public static void putLongPref(String prefsName, String key, long value) {
        PrefsUtil.getPrefs(prefsName).edit().putLong(key, value).apply();
    }

    public static int getThemeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resourceId stays 0 when attr is not found in the theme.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    public static int resolveThemeAttr(Context context, int attr) {
        return getThemeResourceId(context, attr);
    }

    public static boolean removeAccount(AccountManager am, Account account) {
        // The listener is notified before removal, whatever the removal returns.
        AccountsUpdateListener.onAccountRemoved();
        return am.removeAccountExplicitly(account);
    }

    /** After a sign-out: the stale system account goes, then the caller hears of success. */
    public static void removeAccount(AccountManager am, ConnectClientManager connect, Account account, @Nullable ErrorCallback callback) {
        removeAccount(am, account);
        if (callback != null) {
            callback.handleError(null, false);
        }
    }

    /** Keeps the first account of the app's type and removes all others. */
    @Nullable
    public static Account getFenlerelAccount(AccountManager am, @Nullable String accountName, @Nullable String accountId) {
        Account[] accounts = am.getAccountsByType(getFenlerelAccountType());
        Account theOne = null;
        for (Account account : accounts) {
            // Order follows getAccountsByType, so which account is kept depends on that order.
            if (theOne == null) {
                theOne = account;
            } else {
                removeAccount(am, account);
            }
        }
        if (theOne != null) {
            if ("".equals(accountId)) {
                removeAccount(am, theOne);
            }
            return theOne;
        }
        return null;
    }

    /** getFenlerelAccount where bit 1 of defaults leaves out the name and bit 2 the id. */
    @Nullable
    public static Account findAccount(AccountManager am, @Nullable String accountName, @Nullable String accountId, int defaults) {
        return getFenlerelAccount(am, (defaults & 1) != 0 ? null : accountName, (defaults & 2) != 0 ? null : accountId);
    }

    @Nullable
    public static Account getAccount(AccountManager am, @Nullable String accountName, @Nullable String accountId, int defaults) {
        return findAccount(am, accountName, accountId, defaults);
    }

    @Nullable
    public static String getAccountId(AccountManager am, Account account) {
        return am.getUserData(account, ACCOUNT_ID_KEY);
    }

    @Nullable
    public static AuthenticatorDescription getAuthenticatorDescription(AccountManager am) {
        // Null when no authenticator of the app's type is registered.
        for (AuthenticatorDescription it : am.getAuthenticatorTypes()) {
            if (it.type.equals(getFenlerelAccountType())) {
                return it;
            }
        }
        return null;
    }

    public static void refreshAccountSession(AccountManager am, ConnectClientManager connect, @Nullable Account theOne, @Nullable ErrorCallback errorCallback) {
        // Sign-out is the first step, and SignOutCallback receives the account and error handler.
        connect.signOut(null, new SignOutCallback(connect, theOne, errorCallback, am), new BooleanFlag(true));
    }

    @Nullable
    public static String signInFromTokenList(AccountManager am, ConnectClientManager connect, Account theOne, List<String> keys,
                                             int index, @Nullable ApiException error, boolean register, @Nullable ErrorCallback errorCallback) {
        // An index past the list or an unaccepted EULA ends the chain and reports the last error.
        if (index < 0 || keys.size() <= index || !EulaUtils.isAccepted()) {
            if (errorCallback != null) {
                errorCallback.handleError(error, register);
            }
            return null;
        }

        String key = keys.get(index);
        // This app's own key is never used for sign-in here, so its value is treated as missing.
        ApiTokenAndExpiration value = key.equals(getAuthPrefKey()) ? null : readApiTokenAndExpiration(am, theOne, key);
        ApiToken token = value != null ? value.getApiToken() : null;

        if (token != null) {
            String accountId = token.getAccountId();
            String tokenStr = token.getToken();
            SignInCallback callback = new SignInCallback(connect, errorCallback, am, theOne, keys, index);
            ConnectLog.log("signInByToken", accountId);
            RemoteApi client = ConnectClientManager.createClientForRequest(DialogUtils.getClientId(), getClientId(), accountId);
            // The sign-in runs asynchronously, and the key is returned as soon as it is sent.
            client.newCall(client.createService(Auth.class).signInByToken(accountId, tokenStr))
                    .execute(connect.new LoginCallback("sign in", callback, null, new BooleanFlag(true)));
            return key;
        }

        // A key without a token is handed to RetrySignInTask with the same index. If posting
        // fails, the error is reported directly.
        if (BaseApplication.mainHandler.post(new RetrySignInTask(am, connect, theOne, keys, index, error, register, errorCallback))) {
            return key;
        }
        if (errorCallback != null) {
            errorCallback.handleError(error, register);
        }
        return null;
    }

    @Nullable
    public static String querySharedPreference(String prefsName, String key, String defaultValue) {
        String ret = null;
        String authority = ActivityUtils.findAuthority(KnownAppPackages.getOfficePackages());
        if (!TextUtils.isEmpty(authority)) {
            Cursor cursor = null;
            try {
                cursor = BaseApplication.get().getContentResolver().query(
                        Uri.parse("content://" + authority + ".sharedpreferences")
                                .buildUpon().appendPath(prefsName)
                                .appendPath(key).appendPath("string").build(),
                        null, null, null, null);
                // Only column 0 of the first row is read. No authority, no row or any error
                // gives null.
                if (cursor != null && cursor.moveToFirst()) {
                    ret = cursor.getString(0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    public static String getAuthPrefKey() {
        return "com.fenlerel.connect.client.auth." + BaseApplication.get().getPackageName();
    }

    /** Stored as a JSON string array. Malformed JSON is treated the same as no keys. */
    @Nullable
    public static Set<String> getTokenKeys(AccountManager am, Account account) {
        String json = am.getUserData(account, TOKEN_KEYS_KEY);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            Set<String> keys = new LinkedHashSet<>();
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
            return keys;
        } catch (Throwable t) {
            return null;
        }
    }

    public static void saveTokenKeys(AccountManager am, Account account, @Nullable Set<String> keys) {
        // A null set deletes the entry.
        String json = keys != null ? new JSONArray(keys).toString() : null;
        am.setUserData(account, TOKEN_KEYS_KEY, json);
    }

    @Nullable
    public static String signInWithStoredTokens(AccountManager am, ConnectClientManager connect, Account account, @Nullable ErrorCallback errorCallback) {
        Set<String> tokens = getTokenKeys(am, account);
        if (tokens == null) {
            if (errorCallback != null) {
                errorCallback.handleError(null, false);
            }
            return null;
        }
        return signInFromTokenList(am, connect, account, new ArrayList<>(tokens), 0, null, false, errorCallback);
    }

    public static void subscribeGenericTopic() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        if (messaging != null) {
            try {
                // The topic is "<package name>~generic". Failures are ignored.
                messaging.subscribeToTopic(BaseApplication.get().getPackageName() + "~generic");
            } catch (Throwable e) {
                ConnectLog.log("subscribeGenericTopic", e);
            }
        }
    }

    /** True when a session was adopted or a sign-in, refresh or sign-out was started. */
    public static boolean autoSignIn(AccountManager am, ConnectClientManager connect, @Nullable ErrorCallback errorCallback) {
        boolean accountInitialized;

        Account theAccount = getFenlerelAccount(am, null, null);
        String theAccountId = theAccount != null ? getAccountId(am, theAccount) : null;
        connect.login.ConnectUser currentUser = connect.currentUser;
        ApiTokenAndExpiration currentAuth = currentUser != null ? currentUser.tokenExpiration : null;
        ApiToken currentToken = currentAuth != null ? currentAuth.getApiToken() : null;
        String currentAccount = currentToken != null ? currentToken.getAccountId() : null;

        PrefsHelper pref = PrefsHelper.DEFAULT;
        String orphanedAccountId = pref.getString2(ACCOUNT_ID_KEY);
        String authenticator = theAccountId == null ? pref.getString2(AUTHENTICATOR_PACKAGE_NAME_KEY) : null;

        // the token was stored by an authenticator from another package
        AuthenticatorDescription description = getAuthenticatorDescription(am);
        boolean isThisAnotherTheOne = theAccountId == null && authenticator != null
                && !authenticator.equals(description != null ? description.packageName : null);

        // Only used when no system account id exists and the stored authenticator package is
        // non-null and differs from this one. The live session's token wins over the stored one.
        ApiTokenAndExpiration readApiTokenAndExpiration = null;
        if (isThisAnotherTheOne) {
            readApiTokenAndExpiration = currentAuth;
            if (readApiTokenAndExpiration == null) {
                String stored = pref.getString2(getAuthPrefKey());
                if (stored != null) {
                    try {
                        readApiTokenAndExpiration = CommandServer.MAPPER.readValue(stored, ApiTokenAndExpiration.class);
                    } catch (Throwable t) {
                        readApiTokenAndExpiration = null;
                    }
                }
            }
        }

        if (readApiTokenAndExpiration != null) {
            accountInitialized = true;
            updateAccountSession(am, theAccount, connect, readApiTokenAndExpiration, false);
            if (currentAccount == null) {
                connect.initialize();
            }
            if (errorCallback != null) {
                errorCallback.handleError(null, false);
            }
        } else if (orphanedAccountId != null && !orphanedAccountId.equals(theAccountId)
                && !orphanedAccountId.equals(currentAccount)) {
            clearAuthPreferences();
            // The saved account id belongs neither to the system account nor to the current
            // session: its sign-out is announced, then the sign-in is tried again.
            BaseApplication.mainHandler.post(() -> {
                try {
                    connect.notifyListeners(ConnectEvent.Type.loggedOut, orphanedAccountId, new BooleanFlag(true));
                } catch (Throwable e) {
                    Debug.wtf(e);
                }
                autoSignIn(am, connect, errorCallback);
            });
            accountInitialized = true;
        } else if (theAccountId == null) {
            if (currentAccount != null) {
                // Without a token cache the session is refreshed. Otherwise the live token is
                // adopted into a system account.
                if (ConnectClientManager.loadTokenFromCache() == null) {
                    refreshAccountSession(am, connect, null, errorCallback);
                } else {
                    updateAccountSession(am, theAccount, connect, currentAuth, false);
                    if (errorCallback != null) {
                        errorCallback.handleError(null, false);
                    }
                }
                accountInitialized = true;
            } else {
                if (errorCallback != null) {
                    errorCallback.handleError(null, false);
                }
                accountInitialized = false;
            }
        } else if (currentAccount == null) {
            // theAccount is non-null here because theAccountId was read from it.
            accountInitialized = signInWithStoredTokens(am, connect, theAccount, errorCallback) != null;
        } else if (!theAccountId.equals(currentAccount)) {
            refreshAccountSession(am, connect, theAccount, errorCallback);
            accountInitialized = true;
        } else {
            // The account already matches the session, so only the token is refreshed and the
            // result is false.
            saveTokenToAccount(am, theAccount, currentAuth, getAuthPrefKey());
            if (errorCallback != null) {
                errorCallback.handleError(null, false);
            }
            accountInitialized = false;
        }
        return accountInitialized;
    }

    @Nullable
    public static ApiTokenAndExpiration readApiTokenAndExpiration(AccountManager am, Account account, String key) {
        String value = am.getUserData(account, key);
        if (value == null) {
            return null;
        }
        try {
            return CommandServer.MAPPER.readValue(value, ApiTokenAndExpiration.class);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The e-mail, or the generic label when there is none; it becomes the account's name. */
    public static String getAccountLabel(ApiToken token) {
        String email = token.getProfile() != null && token.getProfile().hasEmail() ? token.getProfile().getEmail() : null;
        return TextUtils.isEmpty(email) ? BaseApplication.get().getString(R.string.fenlerel_account_label) : email;
    }

    public static void updateAccountSession(AccountManager am, @Nullable Account theOne, ConnectClientManager connect,
                                            @Nullable ApiTokenAndExpiration currentAuth, boolean keepAccount) {
        if (currentAuth != null) {
            ApiToken token = currentAuth.getApiToken();
            String label = getAccountLabel(token);
            String accountId = token.getAccountId();

            // Same label and account id: the system account is reused and only the token changes.
            if (theOne != null && label.equals(theOne.name) && accountId.equals(getAccountId(am, theOne))) {
                saveTokenToAccount(am, theOne, currentAuth, getAuthPrefKey());
            } else if (keepAccount) {
                clearAuthPreferences();
                ConnectClientManager.storeTokenCache(currentAuth);
            } else {
                if (theOne != null) {
                    removeAccount(am, theOne);
                }
                // The account id is set before saveTokenToAccount, so autoSignIn can match it to
                // the session later.
                AccountsUpdateListener.onAccountAdded();
                Account newAccount = new Account(label, getFenlerelAccountType());
                am.addAccountExplicitly(newAccount, null, null);
                am.setUserData(newAccount, ACCOUNT_ID_KEY, accountId);
                saveTokenToAccount(am, newAccount, currentAuth, getAuthPrefKey());
                Intent intent = new Intent("com.fenlerel.connect.client.auth.FENLEREL_ACCOUNTS_CHANGED")
                        .putExtra(TOKEN_KEYS_KEY, getAuthPrefKey()).setFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                BaseApplication.get().sendBroadcast(intent);
            }
        } else {
            ApiToken token = connect.currentUser != null && connect.currentUser.tokenExpiration != null
                    ? connect.currentUser.tokenExpiration.getApiToken() : null;
            String label = token != null ? getAccountLabel(token) : null;
            String accountId = token != null ? token.getAccountId() : null;

            // A missing label or id in the current session counts as a match.
            if (theOne != null && (label == null || label.equals(theOne.name))
                    && (accountId == null || accountId.equals(getAccountId(am, theOne)))) {
                if (keepAccount) {
                    // Only this app's token key is dropped, and the account itself stays.
                    saveTokenToAccount(am, theOne, null, getAuthPrefKey());
                    return;
                }
                clearAuthPreferences();
                removeAccount(am, theOne);
            } else {
                clearAuthPreferences();
            }
            ConnectClientManager.storeTokenCache(null);
        }
    }

    public static void clearAuthPreferences() {
        // These are exactly the entries autoSignIn reads to detect orphaned or foreign tokens.
        PrefsHelper.DEFAULT.putString(ACCOUNT_ID_KEY, null);
        PrefsHelper.DEFAULT.putString(AUTHENTICATOR_PACKAGE_NAME_KEY, null);
        PrefsHelper.DEFAULT.putString(getAuthPrefKey(), null);
    }

    public static void saveTokenToAccount(AccountManager am, Account account, @Nullable ApiTokenAndExpiration tokenAndExpiration, String key) {
        // A serialization failure takes the same path as a null token and erases the stored one.
        String value = null;
        if (tokenAndExpiration != null) {
            try {
                value = CommandServer.MAPPER.writeValueAsString(tokenAndExpiration);
            } catch (Throwable t) {
                value = null;
            }
        }
        if (value != null) {
            // The prefs always mirror under the app's key, even when key differs. autoSignIn reads
            // them when no system account id exists.
            AuthenticatorDescription description = getAuthenticatorDescription(am);
            PrefsHelper.DEFAULT.putString(ACCOUNT_ID_KEY, tokenAndExpiration.getApiToken().getAccountId());
            PrefsHelper.DEFAULT.putString(AUTHENTICATOR_PACKAGE_NAME_KEY, description != null ? description.packageName : null);
            PrefsHelper.DEFAULT.putString(getAuthPrefKey(), value);

            Set<String> tokenKeys = getTokenKeys(am, account);
            // add returns false for a key already present, which skips rewriting the set.
            if (tokenKeys == null) {
                Set<String> keys = new LinkedHashSet<>();
                keys.add(key);
                saveTokenKeys(am, account, keys);
            } else if (tokenKeys.add(key)) {
                saveTokenKeys(am, account, tokenKeys);
            }
            am.setUserData(account, key, value);
            ConnectClientManager.storeTokenCache(null);
        } else {
            clearAuthPreferences();
            Set<String> tokenKeys = getTokenKeys(am, account);
            if (tokenKeys != null && tokenKeys.remove(key)) {
                // An emptied set is stored as null, which removes the entry.
                saveTokenKeys(am, account, tokenKeys.isEmpty() ? null : tokenKeys);
            }
            am.setUserData(account, key, null);
            ConnectClientManager.storeTokenCache(null);
        }
    }

    /** Shows a progress dialog while the wrapped call runs asynchronously. */
    public static <T> RemoteCall<T> withProgressDialog(@Nullable Context context, final RemoteCall<T> call) {
        // Without a context the call runs with no dialog.
        if (context == null) {
            return call;
        }
        return new RemoteCall<T>() {
            ProgressDialogHelper progressDialog;

            @Override
            public void execute(final Callback<T> callback) {
                progressDialog = new ProgressDialogHelper(context);
                progressDialog.show();
                call.execute(new Callback<T>() {
                    @Override
                    public void onResult(Result<T> result) {
                        // The dialog is dismissed first in every case.
                        progressDialog.dismiss();
                        callback.onResult(result);
                    }

                    // The caller's choice whether errors are shown to the user stands.
                    @Override
                    public boolean isCancelled() {
                        return callback.isCancelled();
                    }
                });
            }

            /** Synchronous execution bypasses the dialog. */
            @Override
            public Result<T> executeSync(boolean showNotificationForError) {
                return call.executeSync(showNotificationForError);
            }
        };
    }

    // The same wrapper under the names other callers use.
    public static <T> RemoteCall<T> withProgress(@Nullable Context context, RemoteCall<T> call) {
        return withProgressDialog(context, call);
    }

    public static <T> RemoteCall<T> bindToActivity(@Nullable Context context, RemoteCall<T> call) {
        return withProgressDialog(context, call);
    }

    public static <T> RemoteCall<T> bindToContext(@Nullable Context context, RemoteCall<T> call) {
        return withProgressDialog(context, call);
    }

    public static <T> RemoteCall<T> withActivity(@Nullable Context context, RemoteCall<T> call) {
        return withProgressDialog(context, call);
    }

    /** Uploads the stream in chunks through a Dropbox upload session, overwriting the target file. */
    public static FileMetadata uploadToDropbox(DbxClientV2 client, InputStream stream, String path) throws Exception {
        DbxUserFilesRequests requests = client.files();
        CountingInputStream counting = new CountingInputStream(stream);
        // The loop keeps appending while the last step moved the offset by a full
        // UPLOAD_CHUNK_SIZE (8 MiB); a shorter step means the stream ran out. For 20 MiB the
        // offsets go 8, 16, 20 MiB, and the 4 MiB step ends the loop.
        String sessionId = requests.uploadSessionStart().uploadAndFinish(counting, UPLOAD_CHUNK_SIZE).getSessionId();
        long uploaded = counting.getByteCount();
        // Starts at 0 so the first check measures the chunk sent by uploadSessionStart.
        long previous = 0L;
        while (uploaded - previous >= UPLOAD_CHUNK_SIZE) {
            requests.uploadSessionAppendV2(new UploadSessionCursor(sessionId, uploaded)).uploadAndFinish(counting, UPLOAD_CHUNK_SIZE);
            previous = uploaded;
            uploaded = counting.getByteCount();
        }
        // The finish call sends whatever is left, possibly nothing, at the last offset reached.
        return requests.uploadSessionFinish(new UploadSessionCursor(sessionId, uploaded),
                CommitInfo.newBuilder(path).withMode(WriteMode.OVERWRITE).build()).uploadAndFinish(counting);
    }
}
