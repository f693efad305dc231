/*
 * Keeps the app's account session: it turns a cached API token into a ConnectUser, signs users in
 * and out through RemoteApi calls, and tells registered ConnectEventListeners of each login,
 * logout and profile change. Sign-in, token refresh and logout all pass through storeUser, which
 * saves the token, reschedules the refresh task and calls reloadUser. reloadUser swaps currentUser
 * under reloadLock, rebuilds prefStore and broadcasts a state hash that each UserRefreshReceiver
 * compares with its own to tell real changes from echoes. initialize sets up the sign-in providers
 * and receivers and should run first. fetchBulkFeatures also caches feature results in preferences
 * until they expire.
 */
package connect.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.common.TimestampedBulkFeatureResult;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.common.api.Applications;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.ConnectType;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.CommandClient;
import com.fenlerel.connect.common.io.CommandServer;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.office.util.DialogUtils;
import app.config.ServerAddress;
import app.connect.account.auth.AccountHelper;
import app.connect.account.auth.ConnectInvokeTask;
import app.connect.account.auth.TokenInvoker;
import app.connect.api.CloudPreferences;
import app.connect.api.LoginController;
import account.settings.dialogs.AccountSettingsDialog;
import account.settings.dialogs.ConnectDialog;
import account.settings.dialogs.ShowSignInCustomTask;
import account.settings.dialogs.SignInBottomSheetDialog;
import account.settings.dialogs.SignInDialog;
import account.settings.dialogs.SignUpDialog;
import com.fenlerel.connect.client.utils.ConnectLog;
import app.connect.remote.Callback;
import app.connect.remote.CallbackAdapter;
import app.connect.remote.ErrorCallback;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import app.core2.TraceLog;
import app.files.FileUtils;
import app.billing.purchase.LicenseManager;
import app.login.LoginDialogsActivity;
import app.login.LoginHost;
import app.login.LoginParams;
import app.login.PrefUtils;
import app.login.SettingsStore;
import app.login.VoidCallback;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.actions.OverlayManager;
import app.tags.TagManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods cast this to ConnectManager, so the runtime instance must be a ConnectManager or
 * those calls throw ClassCastException.
 */
public class ConnectClientManager implements ILogin.PaymentOperator, StateHashReceiver.StateListener {

    /**
     * Declares no members of its own, so it relies on whatever defaults ILogin.ProfileHolder
     * provides.
     */
    public static class EmptyLoginListener implements ILogin.ProfileHolder {
    }

    static {
        // Installed once, when the class loads, for every CommandClient call: each server error is
        // turned into a failed debug assertion carrying the code, method, user headers and error
        // text.
        CommandClient.setServerErrorCb(new CommandClient.IServerErrorCb() {
            @Override
            public void onServerError(@NonNull Method method,
                                      @NonNull JSONObject arguments,
                                      @NonNull ApiErrorCode code,
                                      @NonNull Map<String, String> userHeaders,
                                      String err) {
                Debug.assertFailed(code + " " + method + "\n" + userHeaders + "\n" + err);
            }
        });
    }

    /**
     * Launch parameters handed in by the constructor; never reassigned.
     */
    public final LoginParams config;

    /**
     * Replaced only inside reloadUser, under reloadLock; null means no signed-in user. Readers
     * such as getCurrentUser take it without the lock.
     */
    @Nullable
    public ConnectUser currentUser;

    /**
     * Held weakly so the manager does not keep the dialog activity alive; getLoginHost turns a
     * cleared reference into null.
     */
    public WeakReference<LoginDialogsActivity> hostRef;

    public final LoginHost app;
    /**
     * Rebuilt on every reloadUser, so it always refers to the manager's current user state.
     */
    public CloudPreferences prefStore;
    /**
     * reloadUser assigns currentUser under this lock and calls notifyAll on it, waking any thread
     * that waits for a reload.
     */
    public Object reloadLock = new Object();
    /**
     * Guards the lazy set-up in initialize so concurrent calls create each helper only once.
     */
    public Object initLock = new Object();

    public ApiErrorReceiver connectHelper;
    public ProfilePhotoHelper refreshTask;
    public UserRefreshReceiver userRefreshReceiver;

    /** The social sign-in providers by ConnectType, filled in initialize. */
    public Map<Long, SignInProvider> pendingCallbacks = new HashMap<>();
    /**
     * A single instance, so scheduleTokenRefresh can cancel an earlier posting with
     * removeCallbacks before posting again.
     */
    public RefreshTokenRunnable refreshTokenTask = new RefreshTokenRunnable();
    public volatile PauseListener pauseListener;
    /**
     * isSignedIn reports false while this is null, even if a user is stored.
     */
    public volatile ILogin.ActionHandler loginCallback;
    public FeatureState featureState;
    public String clientId;
    /**
     * handleNoUser dismisses this dialog and clears the field once no user remains.
     */
    public AccountSettingsDialog pendingDialog;
    public boolean isInitialized = false;
    /**
     * A synchronized list still has to be locked by hand while it is iterated, which
     * notifyListeners does.
     */
    public List<ConnectEventListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /** ILogin session listeners; ListenerDispatchTask tells them of each connect event. */
    public final List<ILogin.SessionListener> sessionListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Deprecated
    @NonNull
    public static ConnectClientManager getInstance() {
        // Assumes the login service is a LoginController; any other implementation fails the cast.
        return ((LoginController) BaseApplication.getLoginService()).connectManager;
    }

    /**
     * A plain name and value holder with public, mutable fields.
     */
    public static class StringPair {
        public String name;
        public String value;

        public StringPair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Reacts to user-changed broadcasts by reloading the stored token and telling listeners
     * whether the user appeared or disappeared.
     */
    public class UserRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectLog.log("UserRefreshedBroadcastReceiver.onReceive");
            // reloadUser broadcasts on every reload: a state hash equal to the current one is this reload's own echo.
            if (java.util.Objects.equals(buildUserStateHash(), intent.getStringExtra(StateHashReceiver.STATE_HASH_EXTRA))) return;
            // The user is read before and after reloadUser; comparing the two decides which of the
            // four cases below applies.
            ConnectUser oldUser = getCurrentUser();

            reloadUser();

            ConnectUser newUser = getCurrentUser();

            if (oldUser == null && newUser == null) {
                //was not logged in and still is not
                //do nothing
            } else if (oldUser != null && newUser != null) {
                //was logged in and still is, just sync
                if (isSyncEnabled()) {
                    // Each case that still has or had a user pushes the account to prefStore when
                    // sync is on; only the no-user-to-no-user case does nothing.
                    prefStore.updateAccount(false, false, null);
                }
            } else if (newUser == null) {
                //was logged in and logged out
                notifyListeners(ConnectEvent.Type.loggedOut, oldUser, null);
                if (isSyncEnabled()) {
                    prefStore.updateAccount(false, false, null);
                }
            } else {
                //was not logged in and logged in
                notifyListeners(ConnectEvent.Type.loggedIn, null, null);
                if (isSyncEnabled()) {
                    prefStore.updateAccount(false, false, null);
                }
            }

        }
    }

    /**
     * Completion handler shared by the sign-in, verification and code-exchange calls: on success
     * it stores the token, announces the login and starts a sync.
     */
    public class LoginCallback implements Callback<ApiToken> {
        public String operation;
        public ErrorCallback callback;
        public String data;

        @Nullable
        public final ConnectMarker resultCallback;

        /**
         * The three-argument form leaves resultCallback null, so the loggedIn event carries no
         * marker.
         */
        public LoginCallback(String operation,
                             ErrorCallback callback,
                             String data) {
            this.operation = operation;
            this.callback = callback;
            this.data = data;
            this.resultCallback = null;
        }

        public LoginCallback(String operation,
                             ErrorCallback callback,
                             String data,
                             @Nullable ConnectMarker resultCallback) {
            this.operation = operation;
            this.callback = callback;
            this.data = data;
            this.resultCallback = resultCallback;
        }

        @Override
        public boolean isCancelled() {
            return true;
        }

        @Override
        public void onResult(Result<ApiToken> result) {
            // The error code is logged next to the result so failed attempts can be traced by
            // operation name.
            ConnectLog.log(LoginCallback.class.getSimpleName(), operation, result,
                    result.getErrorCode());
            if (result.isSuccess()) {
                ApiToken apiToken = result.value;
                // storeUser runs before the event, so listeners reacting to loggedIn already see
                // the new currentUser.
                storeUser(apiToken, false);

                ConnectType.getTypeAsString(apiToken.getProfile().getConnectType());
                notifyListeners(ConnectEvent.Type.loggedIn, data, resultCallback);
                if (isSyncEnabled()) {
                    // The login flag is true here, so prefStore treats this update as part of a
                    // sign-in and receives data with it.
                    syncUserData(ConnectClientManager.this, true, data);
                } else {
                    // sync is disabled, trigger loginSyncComplete event manually
                    notifyListeners(ConnectEvent.Type.loginSyncComplete, data, null);
                }
            }

            // Runs on success and failure alike, so callback must not be null; on success it
            // receives the result's error field as it stands.
            callback.handleError(result.error, result.handled);
        }
    }

    // The same login callback under the names other callers build it with.
    public class RequestCallback extends LoginCallback {
        public RequestCallback(String operation, ErrorCallback callback, String data, @Nullable ConnectMarker marker) {
            super(operation, callback, data, marker);
        }
    }

    public class ResultHandler extends LoginCallback {
        public ResultHandler(String operation, ErrorCallback callback, String data, @Nullable ConnectMarker marker) {
            super(operation, callback, data, marker);
        }
    }

    public class PendingCallback extends LoginCallback {
        public PendingCallback(String operation, ErrorCallback callback, String data, @Nullable ConnectMarker marker) {
            super(operation, callback, data, marker);
        }
    }

    public class RemoteCallback extends LoginCallback {
        public RemoteCallback(String operation, ErrorCallback callback, String data, @Nullable ConnectMarker marker) {
            super(operation, callback, data, marker);
        }
    }

    public class LoginResultListener extends LoginCallback {
        public LoginResultListener(String operation, ErrorCallback callback, String data, @Nullable ConnectMarker marker) {
            super(operation, callback, data, marker);
        }
    }

    public class LoginListener extends LoginCallback {
        public LoginListener(String operation, ErrorCallback callback, String data, @Nullable ConnectMarker marker) {
            super(operation, callback, data, marker);
        }
    }

    /**
     * Uses the three-argument constructor, so its resultCallback is always null.
     */
    public class ConnectCallback extends LoginCallback {
        public ConnectCallback(String operation, ErrorCallback callback, String data) {
            super(operation, callback, data);
        }
    }

    /**
     * Holds the feature switch read once, when the object is built.
     */
    public class FeatureState {
        public boolean enabled;
        public final ConnectClientManager owner = ConnectClientManager.this;

        public FeatureState() {
            // Falls back to OverlayConfig.isLoginEnabled() when the preference has never been
            // written.
            enabled = AccountManagerUtilsKt.getBooleanPref("com.fenlerel.connect.client.connect.d", "enabled",
                    OverlayConfig.isLoginEnabled());
        }

    }

    public ConnectClientManager(LoginHost app, LoginParams config) {
        this.app = app;
        this.config = config;
        // The client id is read once here and kept for the manager's lifetime.
        clientId = DialogUtils.getClientId();
    }

    /**
     * Writes the token cache as JSON; a null token removes the stored entry instead.
     */
    public static void storeTokenCache(ApiTokenAndExpiration token) {

        if (token == null) {
            PrefsUtil.getPrefs("com.fenlerel.connect.client.connect.d").edit()
                    .remove("com.fenlerel.connect.client.connect.ApiTokenAndExpiration").apply();
        } else {
            try {
                String value = CommandServer.MAPPER.writeValueAsString(token);
                AccountManagerUtilsKt.putStringPref("com.fenlerel.connect.client.connect.d",
                        "com.fenlerel.connect.client.connect.ApiTokenAndExpiration", value);
            } catch (IOException e) {
                // On a serialization failure only a log line is written, and the previously stored
                // value stays as it was.
                ConnectLog.log("error writing mapped object", e);
            }
        }
    }

    public static RemoteApi createEventsClient(@Nullable String language, String token) {
        // Event requests go to the base address with "/events" appended, unlike createAuthClient,
        // which uses the API address as it is.
        String endPoint = ConnectConfig.getBaseAddress() + "/events";
        return new RemoteApi(endPoint,
                ConnectConfig.getClientId(),
                token,
                language,
                null,
                null);
    }

    /**
     * The first argument to updateAccount is always false on this path; isLogin and data are
     * passed through unchanged.
     */
    public static void syncUserData(ConnectClientManager client, boolean isLogin, String data) {
        client.prefStore.updateAccount(false, isLogin, data);
    }

    @NonNull
    public static RemoteApi createAuthClient(@Nullable String language, String token) {
        String endPoint = ConnectConfig.getApiAddress();
        return new RemoteApi(endPoint,
                ConnectConfig.getClientId(),
                token,
                language,
                null,
                null);
    }

    /** createAuthClient under the name the device-data tasks use: the language and the device id. */
    @NonNull
    public static RemoteApi getLocalizedApiInstance(String language, String token) {
        return createAuthClient(language, token);
    }

    /**
     * Same as createAuthClient but also passes a user value into RemoteApi.
     */
    public static RemoteApi createClientForRequest(@Nullable String language,
                                                   String token,
                                                   String user) {
        String endPoint = ConnectConfig.getApiAddress();
        return new RemoteApi(endPoint,
                ConnectConfig.getClientId(),
                token,
                language,
                user,
                null);
    }

    /**
     * Unlike the other factories, it takes the user name and session token from the login service
     * at call time.
     */
    public static RemoteApi createDefaultClient() {
        String endPoint = ServerAddress.getMsApplicationsContextPath("/events");
        return new RemoteApi(endPoint,
                ConnectConfig.getClientId(),
                AccountManagerUtilsKt.getClientId(),
                null,
                BaseApplication.getLoginService().getUserName(),
                BaseApplication.getLoginService().getSessionToken());
    }

    /**
     * A new ConnectEvent is built for each listener, so no listener sees another's event object.
     * The calls run on the caller's thread while the list lock is held, which is why
     * ConnectEventListener is marked AnyThread.
     */
    public final void notifyListeners(final ConnectEvent.Type type,
                                      Object data,
                                      @Nullable ConnectMarker resultCallback) {
        ConnectLog.log("will trigger fenlerel connect event", type);
        synchronized (listeners) {
            for (ConnectEventListener listener : listeners) {
                listener.onConnectEvent(new ConnectEvent(type, data, resultCallback));
            }
        }
    }

    /**
     * Returns null when nothing is cached or the cached JSON cannot be read; read errors are only
     * logged.
     */
    public static ApiTokenAndExpiration loadTokenFromCache() {
        String tokenString = AccountManagerUtilsKt.getStringPref("com.fenlerel.connect.client.connect.d",
                "com.fenlerel.connect.client.connect.ApiTokenAndExpiration", null);
        ApiTokenAndExpiration token = null;
        if (tokenString != null) {
            try {
                token = CommandServer.MAPPER.readValue(tokenString, ApiTokenAndExpiration.class);
            } catch (JsonMappingException e) {
                ConnectLog.log("error reading mapped value", e);
            } catch (JsonParseException e) {
                ConnectLog.log("error reading mapped value", e);
            } catch (IOException e) {
                ConnectLog.log("error reading mapped value", e);
            }
        }
        return token;
    }

    @NonNull
    public final RemoteApi getAuthClient() {
        // A new client is built on every call, with the language and client id current at that
        // moment.
        return createAuthClient(DialogUtils.getLanguage(), AccountManagerUtilsKt.getClientId());
    }

    // The same under the names other callers use.
    @NonNull
    public final RemoteApi getRemoteApi() {
        return getAuthClient();
    }

    @Nullable
    public LoginDialogsActivity getLoginActivity() {
        return getLoginHost();
    }

    /**
     * Reads the optional "country" and "lang_norm" extras from a server result and stores each one
     * that is present. A null result or missing extras stores nothing.
     */
    public final void saveLocaleInfo(Result<?> result) {
        if (result != null) {
            String data = result.extras != null ? result.extras.get("country") : null;
            ConnectLog.log("got country : ", data);
            if (data != null) {
                AccountManagerUtilsKt.putStringPref("com.fenlerel.connect.client.connect.d", "COUNTRY", data);
                // Tags are pushed only when a country arrived, since that is the value they depend
                // on.
                TagManager.pushTags(true);
            }
            String lang = result.extras != null ? result.extras.get("lang_norm") : null;
            ConnectLog.log("got lang_norm : ", lang);
            if (lang != null) {
                AccountManagerUtilsKt.putStringPref("com.fenlerel.connect.client.connect.d", "LANG_NORM", lang);
            }

        }

    }


    public void initFacebookSdk() {
        // the Facebook SDK is initialized only once, and only when network operations are enabled
        boolean networkOpsEnabled = AccountManagerUtilsKt.getBooleanPref("com.fenlerel.connect.client.connect.d",
                "NETWORK_OPS_ENABLED", false);

        // Once the flag below is set, every later call returns here at once.
        if (AccountManagerUtilsKt.getBooleanPref("com.fenlerel.connect.client.connect.d",
                "FACEBOOK_AUTO_ENABLED", false)) {
            return;
        }

        // When network operations are off, no flag is stored, so a later call tries the
        // initialization again.
        if (networkOpsEnabled) {
            ConnectLog.log("Facebook SDK init once");
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.sdkInitialize(BaseApplication.get());
            FacebookSdk.fullyInitialize();
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            AccountManagerUtilsKt.putBooleanPref("com.fenlerel.connect.client.connect.d",
                    "FACEBOOK_AUTO_ENABLED", true);
        }
    }

    /**
     * A signed-in state needs a stored user and a registered loginCallback, and no pending
     * friend-invite id; any of the three missing gives false.
     */
    public boolean isSignedIn() {
        if (!hasUser()) {
            return false;
        }
        if (loginCallback == null) {
            return false;
        }

        String refcode = SignUpDialog.getFriendInviteId();

        if (!TextUtils.isEmpty(refcode)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null without showing anything when no login activity is attached. Otherwise it picks
     * the layout, shows the dialog and registers it with the host.
     */
    @Nullable
    public SignInDialog showLoginDialog(boolean canCancel,
                                    int actionId, boolean forceAccountManagementLogin,
                                    String message,
                                    String action,
                                    String actionHint,
                                    final ILogin.ActionHandler callback,
                                    VoidCallback onDialogClose,
                                    boolean useNewLayout) {
        LoginDialogsActivity host = getLoginHost();
        if (host == null) {
            return null;
        }

        ConnectLog.log("showLogin");
        SignInDialog dialog;
        // The new layout is used when the caller asks for it or DialogUtils reports it; otherwise
        // the bottom-sheet variant is built, which needs the ConnectManager cast.
        if (useNewLayout || DialogUtils.isNewLayout(BaseApplication.get(), false)) {
            dialog = new SignInDialog(this, canCancel, actionId, forceAccountManagementLogin,
                    message, action, actionHint, callback, onDialogClose);
        } else {
            dialog = new SignInBottomSheetDialog((ConnectManager) this, canCancel, actionId,
                    forceAccountManagementLogin, message, action,
                    actionHint, callback, onDialogClose);
        }
        DialogUtils.showDialog(dialog);

        // Only for actionId 9 is an analytics event sent as the dialog appears.
        if (actionId == 9) {
            FirebaseEvent event = Analytics.newEvent("welcome_to_premium_shown");
            String data = "welcome_on_sign_in_screen";
            event.putParam("welcome_to_premium_shown", data);
            event.send();
        }

        host.setLoginDialog(dialog);
        return dialog;
    }

    /**
     * Shows the login dialog with no message, action texts, action handler or close callback.
     */
    public SignInDialog showLoginDialogSimple(boolean canCancel, int actionId, boolean directSignIn,
                                    boolean useNewLayout) {
        return showLoginDialog(canCancel, actionId, directSignIn, null, null, null, null, null, useNewLayout);
    }

    /**
     * Sends the credentials through the unauthenticated auth client with a progress indicator;
     * LoginCallback stores the returned token on success.
     */
    public void signIn(String login, String pass, ErrorCallback callback, String userPrompt) {
        ConnectLog.log("signin", login);

        RemoteApi client = getAuthClient();
        RemoteCall call = client.newCall(client.createService(Auth.class).signIn(login, pass));
        call = AccountManagerUtilsKt.withProgress(getLoginHost(), call);

        call.execute(new LoginCallback("sign in", callback, userPrompt));
    }

    @Nullable
    public LoginDialogsActivity getLoginHost() {
        // Copying the field into a local means it cannot change between the null check and get().
        WeakReference<LoginDialogsActivity> hostLink = hostRef;
        if (hostLink == null) {
            return null;
        }

        return hostLink.get();
    }



    /**
     * Logs only whether a token is present, never its value.
     */
    public ConnectUser getCurrentUser() {
        if (currentUser == null) {
            ConnectLog.log("get user", "tkn=null");
        } else {
            ConnectLog.log("get user", "tkn=<hidden>");
        }
        return currentUser;
    }

    /**
     * Can be called again: each helper is created only if absent and the provider map only if
     * empty, so repeated calls keep the existing objects.
     */
    public final void initialize() {
        // Takes the LicenseManager class lock and then OverlayManager.LOCK, in that order, only to
        // get the LicenseManager instance built before the rest of set-up.
        synchronized (LicenseManager.class) {
            synchronized (OverlayManager.LOCK) {
                LicenseManager.getInstance();
            }
        }

        synchronized (initLock) {
            getFeatureState();

            if (refreshTask == null) {
                refreshTask = new ProfilePhotoHelper(this);
            }

            // Loads the cached token into currentUser before the providers and receivers are
            // created.
            reloadUser();

            if (userRefreshReceiver == null) {
                userRefreshReceiver = new UserRefreshReceiver();
            }

            if (connectHelper == null) {
                connectHelper = new ApiErrorReceiver();
            }

            // Four providers are registered, keyed by ConnectType; each gets the manager cast to
            // ConnectManager.
            if (pendingCallbacks.isEmpty()) {
                ConnectManager self = (ConnectManager) this;
                pendingCallbacks.put(ConnectType.facebook, new SignInProvider.FacebookSignIn(self));
                pendingCallbacks.put(ConnectType.google, new SignInProvider.GoogleSignIn2(self));
                pendingCallbacks.put(ConnectType.apple, new SignInProvider.AppleSignIn(self));
                pendingCallbacks.put(ConnectType.huawei, new SignInProvider.HuaweiSignIn(self));
            }

        }
        // The SDK set-up and the token invocation run outside initLock.
        initFacebookSdk();

        TokenInvoker.INSTANCE.invoke(ConnectClientManager.this, null);
    }

    /**
     * Sync counts as on unless the preference has been set to false.
     */
    public boolean isSyncEnabled() {
        return AccountManagerUtilsKt.getBooleanPref("com.fenlerel.connect.client.connect.d", "sync", true);
    }

    public boolean hasUser() {
        return getCurrentUser() != null;
    }

    /**
     * Sends the push token and device data to the applications service without needing a signed-in
     * user.
     */
    public static class NotificationListener implements ILogin.ActionMarker {
        /**
         * Empty tokens are ignored, and so is a token equal to the last one sent, so each new
         * token goes out once.
         */
        public void onToken(final String token) {
            if (TextUtils.isEmpty(token)) {
                return;
            }

            final SharedPreferences prefs = PrefsUtil.getPrefs("FirebasePreferences");
            String lastToken = prefs.getString("FirebaseLastSentToken", "");
            if (lastToken.equals(token)) {
                return;
            }
            RemoteApi apiClient = createAuthClient(DialogUtils.getLanguage(), AccountManagerUtilsKt.getClientId());
            RemoteCall call = apiClient.newCall(apiClient.createService(
                    Applications.class).updateNotificationToken(token));
            ErrorCallback callback = new ErrorCallback() {
                @Override
                public void handleError(ApiException error, boolean connectionAccess) {
                    // A null error code counts as success; only then is the token remembered, so a
                    // failed send is retried the next time the token is handled.
                    ApiErrorCode code = Result.errorCodeOf(error);
                    if (code != null) {
                        ConnectLog.log("updateNotificationToken execution error: ", code);
                    } else {
                        ConnectLog.log("updateNotificationToken execution success");
                        prefs.edit().putString("FirebaseLastSentToken", token).apply();
                    }
                }
            };
            call.execute(new CallbackAdapter(call, callback));
        }

        public void sendDeviceInfo(HashMap<String, String> dataMap) {
            String userId = AccountManagerUtilsKt.getClientId();
            RemoteApi apiClient = createAuthClient(DialogUtils.getLanguage(), userId);
            RemoteCall call = apiClient.newCall(apiClient.createService(
                    Applications.class).saveDeviceInfo(dataMap));
            // The UpdateProfileCallback is built with this listener; the shown code does nothing
            // with the call's result.
            UpdateProfileCallback callback = new UpdateProfileCallback(this);
            call.execute(new CallbackAdapter(call, callback));
        }
    }

    /**
     * Reports success at once, before the server answers: callback always gets a null error, while
     * checkPendingChangesErrorCallback, if given, gets the real server result. The current user
     * must be present, since its profile API is used directly.
     */
    public void signOut(final @Nullable ErrorCallback callback,
                        final @Nullable ErrorCallback checkPendingChangesErrorCallback,
                        BooleanFlag checkPendingChangesCanceled) {
        ConnectLog.log("signOut");

        ConnectLog.log("first - initialize executor with parameters");
        // The LogoutTask is attached to the call as its pending work, carrying the flag that tells
        // it whether the pending-changes check was cancelled.
        LogoutTask pending = new LogoutTask(this, checkPendingChangesCanceled);

        ConnectUser user = getCurrentUser();
        RemoteCall rc = user.wrapCall(user.getProfileApi().signOut());
        rc.pending = pending;

        rc = AccountManagerUtilsKt.withProgress(getLoginHost(), rc);
        rc.execute(new Callback<Void>() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onResult(Result<Void> result) {
                ConnectLog.log("sign out result:", result, result.isSuccess());
                if (checkPendingChangesErrorCallback != null) {
                    checkPendingChangesErrorCallback.handleError(result.error, result.handled);
                }
            }
        });
        ConnectLog.log("trigger sign out successfull even if we do not know the result");
        if (callback != null) {
            callback.handleError(null, false);
        }
    }

    /**
     * Clears the stored user and sends a loggedOut event. With refresh set, the follow-up waits
     * for a refresh event; otherwise handleNoUser runs at once.
     */
    public void performLogout(final boolean manual,
                              final boolean sendEvent,
                              final boolean refresh,
                              BooleanFlag checkPendingChangesCanceled) {
        ConnectEvent.Type type = ConnectEvent.Type.loggedOut;
        ConnectUser prev = currentUser;
        // The email is only worked out when an event is wanted and a user existed; otherwise it
        // stays null.
        UserProfile profile = sendEvent && prev != null ? prev.getUserProfile() : null;
        final String email;

        if (profile != null) {
            //this field can have 2 types of values: email or phone number
            String s = profile.getPhoneNumber();

            // A valid phone number takes the place of the email, so the sign-in prompt shown later
            // gets whichever identifier the account used.
            if (SignUpDialog.isValidPhone(s)) {
                email = s;
            } else {
                email = profile.getEmail();
            }
        } else {
            email = null;
        }

        // Clearing the user before notifying means listeners of loggedOut already see no current
        // user.
        storeUser(null, refresh);

        if (refresh) {
            // Heard once, at the logged-out event that follows: then the sign-in prompt is posted.
            BaseApplication.getLoginService().addSessionListener(new LoginSessionListener() {
                @Override
                public void onSyncChanged(boolean enabled) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onLogin(@Nullable String newEmail) {
                }

                @Override
                public void onLogout() {
                }

                @Override
                public void onSessionError(@Nullable String errorMessage) {
                }

                @Override
                public void onPermissions(Set<String> supportedPlatforms) {
                }

                @Override
                public void onRefresh() {
                    // Removing itself first makes the listener run only once, even if several
                    // refresh events arrive.
                    BaseApplication.getLoginService().removeSessionListener(this);
                    ConnectClientManager connect = ConnectClientManager.this;
                    ApiErrorCallback apiErrorCallback =
                            new ApiErrorCallback(this, manual, email);
                    // Posting to the main handler runs the sign-in task on the main thread, after
                    // the current event has been handled.
                    BaseApplication.mainHandler.post(new ConnectInvokeTask(connect, apiErrorCallback));
                }
            });
            notifyListeners(type, prev, checkPendingChangesCanceled);
        } else {
            notifyListeners(type, prev, checkPendingChangesCanceled);
            handleNoUser(manual, email);
        }

    }

    /**
     * Acts only while a dialog is pending and no user remains: it dismisses that dialog and, for a
     * manual logout, opens a sign-in dialog that cannot be cancelled.
     */
    public final void handleNoUser(boolean manual, @Nullable String email) {
        ConnectDialog pendingDialog = this.pendingDialog;
        if (pendingDialog != null && !hasUser()) {
            pendingDialog.dismiss();
            this.pendingDialog = null;

            if (manual) {
                boolean forceLogin = PrefUtils.isLoginMandatory();
                SignInDialog signInDialog = showLoginDialogSimple(false, 0, forceLogin, true);
                // The custom sign-in task runs only when the network is available, using the email
                // worked out in performLogout.
                AccountManagerUtilsKt.runIfNetworkAvailable(signInDialog.getActivity(),
                        new ShowSignInCustomTask(signInDialog, email));
            }
        }
    }

    /**
     * Central place where a token is stored or cleared: it saves the token, reschedules its
     * refresh, reloads currentUser and, for a brand-new account, replaces the cloud settings with
     * the local ones.
     */
    public final void storeUser(ApiToken apiToken, boolean delayReload) {
        ConnectLog.log("store user", apiToken);
        ApiTokenAndExpiration tokenCache = apiToken != null ? new ApiTokenAndExpiration(apiToken) : null;
        // A null apiToken saves a null cache, which clears the stored token; delayReload is handed
        // to AccountHelper unchanged.
        AccountHelper.saveToken(this, tokenCache, delayReload);


        long scheduledTime = -1L;
        // -1 tells scheduleTokenRefresh to compute the delay from the token itself; with no token
        // stored, nothing is posted.
        scheduleTokenRefresh(scheduledTime);

        // Reload has to come before the new-user check, since that check reads currentUser and
        // prefStore as rebuilt here.
        reloadUser();

        ConnectUser user = currentUser;
        if (user != null && user.tokenExpiration.getApiToken().isUserNew()) {
            // a new account takes over the locally stored settings
            CloudPreferences prefs = prefStore;
            SharedPreferences anonPrefs = BaseApplication.get().getSharedPreferences("g", Context.MODE_PRIVATE);
            Set<String> filesToSync = anonPrefs.getAll().keySet();


            SettingsStore.Editor ed = prefs.edit();

            // Every key already in the cloud store is removed first, so only the local entries
            // remain after the commit.
            for (String key : prefs.getAllKeys()) {
                ((SettingsStore.SharedPrefsStore.EditorImpl) ed).removeEntry(key);
            }

            for (String prefName : filesToSync) {
                String serialized = BaseApplication.get().getSharedPreferences("g", Context.MODE_PRIVATE).getString(prefName, null);
                SettingsStore.SharedPrefsStore.Entry entry;
                if (serialized == null)
                    entry = null;
                else {
                    try {
                        JSONObject json = new JSONObject(serialized);
                        // Each local entry is JSON with "value" and "updated". For
                        // {"value":"x","updated":1000} this builds an Entry of "x" at time 1000; a
                        // missing "updated" gives time 0.
                        entry = new SettingsStore.SharedPrefsStore.Entry(json.optString("value", null),
                                new Date(json.optLong("updated", 0L)));
                    }
                    catch (JSONException e) {
                        // A malformed local entry stops the copy with an unchecked exception, and
                        // the edits made so far are never committed.
                        throw new RuntimeException(e);
                    }
                }

                ((SettingsStore.SharedPrefsStore.EditorImpl) ed).putEntry(prefName, entry.value, entry.updated.getTime());
            }

            // The removals and copies take effect together only at this commit.
            ed.commit();
        }
    }

    /**
     * Joins email, name, verified flag and connect type with underscores. An email "e", name "n",
     * not verified and type T gives "e_n_false_T". With no user the result is null; with a user
     * but no profile it is the text "null".
     */
    public final String buildUserStateHash() {
        ConnectUser currentUser = this.currentUser;
        final String result;
        if (currentUser != null) {
            UserProfile userProfile = currentUser.getUserProfile();
            if (Debug.checkSilently(userProfile == null)) {
                result = "null";
            } else {
                Debug.check(userProfile.getEmail() != null);
                result = (userProfile.getEmail() != null ? userProfile.getEmail() : "null")
                        + '_'
                        + userProfile.getName()
                        + '_'
                        + userProfile.isVerified()
                        + '_'
                        + userProfile.getConnectType();
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Receivers compare this hash with their own to tell a real user change from an echo of the
     * same state.
     */
    public final void sendUserChangedBroadcast() {
        String stateHash = buildUserStateHash();
        DebugLog.log(3, "MSConnect", "sendBroadcast user newStateHash:" + stateHash);
        Intent intent = new Intent();
        intent.putExtra(StateHashReceiver.STATE_HASH_EXTRA, stateHash);
        BroadcastHelper.sendBroadcast(BroadcastHelper.Type.USER_CHANGED, intent);
    }

    public class RefreshTokenRunnable implements Runnable {
        @Override
        public void run() {
            ConnectLog.log("RefreshApiTokenRunnable.run");
            refreshApiAccess();
        }
    }

    /**
     * Any earlier posting is cancelled before a new one is made. scheduledTime is the delay in
     * milliseconds, or -1 to use the token's own about-to-expire delta; for example, 60000 retries
     * in one minute.
     */
    public final void scheduleTokenRefresh(long scheduledTime) {
        ConnectLog.log("postRefreshApiAccess");
        Handler handler = BaseApplication.mainHandler;
        handler.removeCallbacks(refreshTokenTask);

        ApiTokenAndExpiration token = AccountHelper.getStoredToken();
        ConnectLog.log("loaded token from cache", token);

        // With no stored token nothing is posted, so clearing the token also ends the refresh
        // cycle.
        if (token != null) {
            long delta;
            if (scheduledTime == -1L) {
                delta = token.computeAboutToExpireDelta();
            } else {
                delta = scheduledTime;
            }
            handler.postDelayed(refreshTokenTask, delta);
        }
    }

    /**
     * The new profile is written into the stored token, which is saved with the delay flag set,
     * and then the user is reloaded so currentUser carries it.
     */
    public void onProfileRefreshed(UserProfile profile) {
        ConnectLog.log("FenleRelConnect profileRefreshed", profile);
        ApiTokenAndExpiration tokenAndExpiration = AccountHelper.getStoredToken();
        if (tokenAndExpiration != null) {
            tokenAndExpiration.getApiToken().setProfile(profile);
        }

        AccountHelper.saveToken(this, tokenAndExpiration, true);
        reloadUser();
        // Listeners hear profileChanged only after the reload, so they read the new profile.
        notifyListeners(ConnectEvent.Type.profileChanged, null, null);
        sendUserChangedBroadcast();
    }

    /**
     * Keeps the API token alive. An expired token logs the user out, being offline retries in a
     * minute, and otherwise the server is asked for a new token. Any throwable is caught and
     * logged.
     */
    public final void refreshApiAccess() {
        try {
            ConnectUser user = getCurrentUser();
            ConnectLog.log("refreshApiAccess", user);
            if (user == null) {
                return;
            }
            if (user.tokenExpiration.isExpired()) {
                // An expired token ends the session as a non-manual logout that still sends the
                // event.
                performLogout(false, true, false, new BooleanFlag(false));
                return;
            }
            if (!AccountManagerUtilsKt.isOnline()) {
                scheduleTokenRefresh(60000L);
                return;
            }
            user.wrapCall(user.getProfileApi().refreshApiAccess()).execute(new Callback<ApiToken>() {
                @Override
                public void onResult(Result<ApiToken> result) {
                    ConnectLog.log("refreshApiAccess", result, result.isSuccess());
                    saveLocaleInfo(result);
                    if (!result.isSuccess()) {
                        // A client error leaves the session as it is; any other failure logs the
                        // user out as a manual logout.
                        if (!ApiErrorCode.clientError.equals(result.getErrorCode())) {
                            performLogout(true, true, false, new BooleanFlag(false));
                        }
                    } else {
                        // storeUser also posts the next refresh for the new token; the delay flag
                        // is set because this is a background refresh.
                        storeUser(result.value, true);
                        if (isSyncEnabled()) {
                            syncUserData(ConnectClientManager.this, false, null);
                        }
                    }
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
        } catch (Throwable t) {
            ConnectLog.log("refreshApiAccess", t);
        }
    }

    /**
     * Builds the ConnectUser outside the lock and only publishes it inside, so threads waiting on
     * reloadLock wake to a complete object.
     */
    public final void reloadUser() {
        ApiTokenAndExpiration token = AccountHelper.getStoredToken();
        ConnectLog.log("refreshUser : loadTokenFromCache",
                token + " tkn=" + (token != null ? "<hidden>" : "NULL"));
        DebugLog.log(3, "refreshUser", "loadTokenFromCache");
        ConnectUser user;
        if (token != null) {
            String authToken = AccountManagerUtilsKt.getClientId();
            String apiAddress = ConnectConfig.getApiAddress();
            String appClientId = ConnectConfig.getClientId();
            // Each reload makes a fresh ConnectUser from the stored token, the API address, the
            // app client id, the current language and the auth client id.
            user = new ConnectUser(apiAddress, appClientId, DialogUtils.getLanguage(), token, authToken);
            ConnectLog.log("refreshUser : user created", token + " tkn=<hidden>");
            DebugLog.log(3, "refreshUser", "user created");
        } else {
            user = null;
            ConnectLog.log("refreshUser : user null",
                    token + " tkn=" + (token != null ? "<hidden>" : "NULL"));
            DebugLog.log(3, "refreshUser", "user null");
        }
        synchronized (reloadLock) {
            currentUser = user;
            DebugLog.log(3, "refreshUser",
                    "reloadUserExecuted = true tkn=" + (token != null ? "<hidden>" : "NULL"));
            reloadLock.notifyAll();
        }
        // prefStore is rebuilt for every reload, whether or not a user was found.
        prefStore = new CloudPreferences.RemoteCloudPreferences((ConnectManager) this);
        getCurrentUser();
        getAccountId();
        // Every reload ends with a broadcast, which is why UserRefreshReceiver ignores hashes
        // equal to its own.
        sendUserChangedBroadcast();
    }

    /** A session listener of this manager; ApiErrorCallback reaches the manager through owner. */
    public abstract class LoginSessionListener implements ILogin.SessionListener {
        public final ConnectClientManager owner = ConnectClientManager.this;
    }

    /**
     * Has one callback with no arguments; this class only holds the listener in a volatile field.
     */
    public interface PauseListener {
        void onPause();
    }

    public interface ConnectEventListener {
        @AnyThread
        void onConnectEvent(@NonNull ConnectEvent event);
    }

    /**
     * Builds the state lazily without a lock of its own; initialize calls it while holding
     * initLock.
     */
    public final FeatureState getFeatureState() {
        if (featureState == null) {
            featureState = new FeatureState();
        }
        return featureState;
    }

    /**
     * resendType picks the endpoint: 3 goes through the signed-in user's profile API, which needs
     * a current user, 1 resends after a reset and 2 resends a plain validation through the auth
     * client.
     */
    public void resendValidation(String email,
                                 ErrorCallback callback,
                                 int resendType) {
        ConnectLog.log("resendValidation");
        RemoteCall call = null;

        if (resendType == 3) {
            ConnectUser currentUser = getCurrentUser();
            call = currentUser.wrapCall(currentUser.getProfileApi().resendValidationAfterSaveAlias(
                    email));
        } else {
            RemoteApi client = getAuthClient();
            Auth auth = client.createService(Auth.class);

            if (resendType == 1) {
                call = client.newCall(auth.resendValidationAfterReset(email));
            } else if (resendType == 2) {
                call = client.newCall(auth.resendValidation(email));
            }
        }

        call = AccountManagerUtilsKt.withProgress(getLoginHost(), call);

        call.execute(new CallbackAdapter(call, callback));
    }

    /**
     * With a user, verification goes through the ConnectUser held by prefStore; without one,
     * through the auth client's phone check. Either way LoginCallback stores the returned token.
     */
    public void verifyAccount(String confirmationString,
                              String confirmationValue,
                              ErrorCallback callback,
                              String userPromptMessage) {
        ConnectLog.log("verification", confirmationString, confirmationValue);
        RemoteCall call;
        if (hasUser()) {
            ConnectUser currentUser = prefStore.apiClient;
            call = currentUser.wrapCall(currentUser.getProfileApi().verifyNumberAfterSave(
                    confirmationString, confirmationValue));
        } else {
            RemoteApi apiClient = getAuthClient();
            call = apiClient.newCall(apiClient.createService(Auth.class).verifyPhoneNumber(confirmationString,
                    confirmationValue));
        }

        call = AccountManagerUtilsKt.withProgress(getLoginHost(), call);

        call.execute(new LoginCallback("sign up", callback, userPromptMessage));
    }

    /**
     * Blocks the calling thread until the server answers. It returns true only when a token came
     * back and was stored; any throwable is logged and gives false.
     */
    public boolean connectById(long id, String code, String data) {
        boolean success = false;
        try {
            ConnectLog.log("connectById", id, code);
            RemoteApi client = getAuthClient();
            RemoteCall call = client.newCall(
                    client.createService(Connect.class).connectById(id, code));
            Result result = call.executeSync(false);
            ConnectLog.log("connect.connectById.result", result, result.isSuccess());
            // Locale extras are saved before the success check, so they are kept even from a
            // failed answer that carries them.
            saveLocaleInfo(result);
            if (result.isSuccess()) {
                storeUser((ApiToken) result.value, false);
                notifyListeners(ConnectEvent.Type.loggedIn, data, null);
                if (isSyncEnabled()) {
                    this.prefStore.updateAccount(false, true, null);
                }
                success = true;
            }
        } catch (Throwable t) {
            ConnectLog.log("connectById failed", t);
        }

        return success;
    }

    /**
     * The web flag picks which exchange endpoint is called. The call runs asynchronously, and
     * errors while building it are only logged.
     */
    public void connectByXchangeCode(long id, String code,
                                     boolean web, ErrorCallback resultCallback,
                                     String data) {
        try {
            ConnectLog.log("connectByXchangeCode", id, code);

            RemoteApi client = getAuthClient();

            Connect connect = client.createService(Connect.class);

            RemoteCall call;
            if (web) {
                call = client.newCall(connect.connectByWebXchangeCode(id, code));
            } else {
                call = client.newCall(connect.connectByXchangeCode(id, code));
            }

            call.execute(new LoginCallback("xchange", resultCallback, data));

        } catch (Throwable t) {
            ConnectLog.log("connectByXchangeCode failed", t);
        }

    }

    /**
     * Requests com.fenlerel.connect.common.api.Payments.getBulkFeatures, reusing a cached
     * result until it expires.
     */
    public final void fetchBulkFeatures(String selector,
                                        @Nullable List<String> packages,
                                        ILogin.LoginCallbacks.BulkFeatureCallback callback,
                                        boolean postCodeOnCompletion) {
        TraceLog.logTrace("start");


        // The cache key is the selector, then the user's token or "user=null", then ";" before
        // each package. Selector "s", no user and packages p1, p2 give "suser=null;p1;p2".
        StringBuilder key = new StringBuilder(selector);

        boolean loggedIn;

        final RemoteApi client;
        ConnectUser user = currentUser;
        if (user == null) {
            client = getAuthClient();
            loggedIn = false;
            key.append("user=null");
        } else {
            loggedIn = true;
            // A signed-in user's own session client is used, so the request is made as that user.
            client = user.session;
            key.append(user.getToken());
        }

        if (packages == null) {
            packages = new ArrayList<>();
        }

        // A signed-out request for no packages, or only for this app, is answered at once with an
        // empty result when help is disabled, without calling the server or the cache.
        if (!loggedIn) {
            if (packages.size() == 0 ||//payments descriptor
                    (packages.size() == 1 && BaseApplication.get().getPackageName().equals(packages.get(0)))//specified application is the current one
            ) {
                if (!OverlayConfig.isHelpEnabled()) {
                    callback.getBulkFeatureLimit(new Payments.BulkFeatureResult(null, null));
                    ConnectLog.log("SKIP!!! trivial payments found com.fenlerel.connect.common.api.Payments.getBulkFeatures");
                    TraceLog.endTrace("skip");
                    return;
                }
            }
        }

        for (String packageId : packages) {
            key.append(";");
            key.append(packageId);
        }

        final String keyStr = key.toString();

        Pair<Long, Payments.BulkFeatureResult> cachedResult = null;
        // Signed-in and signed-out results are kept in separate preference sets, chosen by
        // loggedIn.
        String resultStr = MonetizationUtils.getBulkFeaturesPrefs(loggedIn).getString(keyStr, null);
        if (resultStr != null) {
            try {
                cachedResult = FileUtils.getObjectMapper().readValue(resultStr, TimestampedBulkFeatureResult.class);
            } catch (Throwable t) {
                Debug.reportNonFatal(t, "Cannot get data from getBulkFeaturesCache");
            }
        }

        if (cachedResult != null) {
            // The pair's first value is the expiry time in milliseconds; a cached result is reused
            // only while the current time is before it.
            if (System.currentTimeMillis() < cachedResult.first) {
                ConnectLog.log("SKIP!!! cached result used for com.fenlerel.connect.common.api.Payments.getBulkFeatures");
                callback.getBulkFeatureLimit(cachedResult.second);
                TraceLog.endTrace("skip cached");
                return;
            }
        }


        ConnectLog.log("getBulkFeatures " + key);
        Callback<Payments.BulkFeatureResult> cb = new Callback<Payments.BulkFeatureResult>() {
            @Override
            public boolean isCancelled() {
                return true;
            }

            @Override
            public void onResult(Result<Payments.BulkFeatureResult> result) {

                TraceLog.logTrace("query completed");

                // A failed call and a success with no value both go to onError, and neither is
                // cached.
                if (!result.isSuccess()) {
                    callback.onError(result.error);
                    return;
                }

                Payments.BulkFeatureResult requestResult = result.value;
                if (requestResult == null) {
                    callback.onError(result.error);
                    return;
                }

                MonetizationUtils.getBulkFeaturesPrefs(loggedIn).edit()
                        .putLong("getBulkFeaturesCacheLastUpdated", System.currentTimeMillis()).commit();

                // The callback returns its own limit time, or -1 when it sets none.
                long resultValue = callback.getBulkFeatureLimit(result.value);

                // The lifetime setting counts days: 8.64E7 is the number of milliseconds in a day,
                // so the default 30 gives 2,592,000,000 ms.
                long ttl = (long) (TagManager.getFloat("getBulkFeaturesCacheLifetime", 30.0F) * 8.64E07F);

                long expires;

                if (resultValue == -1L) {
                    expires = System.currentTimeMillis() + ttl;
                } else {// the earlier of the two expiration dates is used
                    // A limit of now plus one day against the default 30-day lifetime gives the
                    // one-day limit.
                    expires = Math.min(resultValue, System.currentTimeMillis() + ttl);
                }

                if (expires < System.currentTimeMillis()) {
                    Debug.reportNonFatal("expires before now: " + key + " expires: "
                            + new Date(expires) + " now: " + new Date());


                    // An expiry already in the past is reported and replaced with one day from
                    // now, so the entry is not stale the moment it is written.
                    expires = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1L);//just add 1 day
                }


                try {
                    String serialized = FileUtils.getObjectMapper().
                            writeValueAsString(new TimestampedBulkFeatureResult(Long.valueOf(expires), result.value));

                    PrefsUtil.putString3(
                            MonetizationUtils.getBulkFeaturesPrefs(loggedIn),
                            keyStr, serialized);

                    ConnectLog.log("cached result written for com.fenlerel.connect.common.api.Payments.getBulkFeatures expires: " + new Date(expires));

                } catch (Throwable t) {
                    Debug.reportNonFatal(t, "Cannot put data to getBulkFeaturesCache");
                }
                TraceLog.endTrace("query result");
            }
        };

        // When postCodeOnCompletion is true the call runs asynchronously; otherwise it runs on the
        // calling thread and the result goes straight to the same handler.
        if (postCodeOnCompletion) {
            client.newCall(client.createService(Payments.class).getBulkFeatures(selector, packages)).execute(cb);
        } else {
            cb.onResult(client.newCall(client.createService(Payments.class).getBulkFeatures(selector, packages)).executeSync(true));
        }
    }

    /**
     * Returns null when no user is signed in; otherwise the account id comes from the user's
     * stored API token.
     */
    public String getAccountId() {
        if (getCurrentUser() == null) {
            return null;
        } else {
            return getCurrentUser().tokenExpiration.getApiToken().getAccountId();
        }
    }
}
