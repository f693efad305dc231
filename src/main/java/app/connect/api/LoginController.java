/*
 * Adapts the connect session manager to the app's ILogin interface. The constructor subscribes
 * this controller to the manager's connect events. onConnectEvent posts each event to the
 * manager's session listeners and account tasks on the main thread, and reaches the LoginListeners
 * kept here on the calling thread. Getters read the current ConnectUser, its profile or its API
 * token on every call, and return null or a fallback when nobody is signed in. The user-change and
 * API-error receivers sit on the oldest lent BroadcastHelper, and only after init has run; init,
 * registerBroadcast, unregisterBroadcast and onDestroy keep that pairing.
 */
package app.connect.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import account.settings.dialogs.AccountSettingsDialog;
import app.connect.remote.Callback;
import app.connect.remote.CallbackAdapter;
import app.connect.remote.ErrorCallback;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import app.login.ActionCallback;
import app.login.LoginDialogsActivity;
import app.login.LoginResult2;
import app.login.SettingsStore;
import app.login.VoidCallback;
import app.connect.account.auth.SignInInvoker;
import app.connect.account.auth.TokenInvoker;
import connect.login.BooleanFlag;
import connect.login.ConnectClientManager;
import connect.login.ConnectConfig;
import connect.login.ConnectUser;
import files.FileService;
import groups.GroupService;

/**
 * The app-wide login service over the connect session manager (ConnectClientManager): the
 * signed-in account, its dialogs and its services. Built by LoginFactory; BaseApplication keeps
 * the one instance.
 */
public class LoginController implements ILogin, ConnectClientManager.ConnectEventListener {

    /**
     * The manager that nearly every method delegates to. The constructor adds this controller to
     * its listeners, and nothing here removes it.
     */
    public final ConnectClientManager connectManager;
    /**
     * A copy-on-write list, so a listener may add or remove listeners while the loops in
     * onConnectEvent or onLoggedIn walk it without a ConcurrentModificationException.
     * addLoginListener keeps duplicates out.
     */
    public final List<LoginListener> loginListeners = new CopyOnWriteArrayList<>();
    /**
     * Set by init and cleared by onDestroy, so the manager's initialize call and the receiver
     * registration happen once per cycle. registerBroadcast and unregisterBroadcast check it
     * before moving the receivers to a helper.
     */
    public boolean initialized;
    /**
     * Raised by onConnectEvent on login and logout. These flags are read and cleared only through
     * the shouldShow and setShow methods below; nothing else here resets them.
     */
    public boolean showSignInSnackbar;
    public boolean showSignOutSnackbar;

    public LoginController(ConnectClientManager connectManager) {
        this.connectManager = connectManager;
        connectManager.listeners.add(this);
    }

    // ---- events ----

    /** Connect events go to the session listeners and the account side effects on the main thread. */
    @Override
    public void onConnectEvent(@NonNull ConnectEvent event) {
        if (event.type == ConnectEvent.Type.loggedIn) {
            // A sign-up or added alias lets go of the host (SignUpDialog.finishHost) once its sign-in
            // ends: the resumed host stands again before the session listeners hear of the login.
            BaseApplication.mainHandler.post(() -> addListener(connectManager.getLoginHost()));
        }
        // The casts need the manager to be a connect.login.ConnectManager at run time. Both tasks
        // are posted, so they run on the main thread after this method returns, in the order
        // posted, while the switch below reaches the LoginListeners first.
        BaseApplication.mainHandler.post(new ListenerDispatchTask((connect.login.ConnectManager) connectManager, event));
        BaseApplication.mainHandler.post(new AccountEventTask((connect.login.ConnectManager) connectManager, event));
        switch (event.type) {
            case loggedIn:
                showSignInSnackbar = true;
                // Persisted flag that isFirstLogin reads. Once it is set, nothing here sets it
                // back to false, so isFirstLogin stays false from the first login on.
                AccountManagerUtilsKt.putBooleanPref("com.fenlerel.connect.client.connect.d", "signedInOnce", true);
                // Each listener hears onLoginFinished and then onEmailChanged with the email read
                // at that moment, which is null if the user or profile is not loaded yet.
                for (LoginListener l : loginListeners) {
                    l.onLoginFinished();
                    l.onEmailChanged(getEmail());
                }
                break;
            case loggedOut:
                showSignOutSnackbar = true;
                for (LoginListener l : loginListeners) {
                    l.onLogout();
                }
                break;
            case profileChanged:
                for (LoginListener l : loginListeners) {
                    l.onProfileChanged();
                }
                break;
            // Event types without a case reach only the two posted tasks.
            case loginSyncComplete:
                for (LoginListener l : loginListeners) {
                    l.onSyncFinished();
                }
                break;
            default:
                break;
        }
    }

    // ---- start and lifecycle ----

    /** Once: registers the receivers of user changes and API errors, then signs in from the stored token. */
    @Override
    public synchronized void init() {
        // Synchronized with the flag, so concurrent callers run connectManager.initialize once,
        // and it runs before any receiver is attached.
        if (initialized) {
            return;
        }
        initialized = true;
        connectManager.initialize();
        // With no helper lent yet, the receivers wait; registerBroadcast attaches them when the
        // first helper arrives while initialized.
        if (!helpers.isEmpty()) {
            holdReceivers(helpers.get(0));
        }
    }

    /** The lent helpers, oldest first; the first one holds the receivers. */
    public final List<BroadcastHelper> helpers = new ArrayList<>();

    /**
     * Either receiver may be null on the manager and is then skipped, so one can be attached
     * without the other.
     */
    private void holdReceivers(BroadcastHelper helper) {
        if (connectManager.userRefreshReceiver != null) {
            helper.registerReceiver(BroadcastHelper.Type.USER_CHANGED, connectManager.userRefreshReceiver);
        }
        if (connectManager.connectHelper != null) {
            helper.registerReceiver(BroadcastHelper.Type.API_ERROR, connectManager.connectHelper);
        }
    }

    @Override
    public synchronized void registerBroadcast(BroadcastHelper broadcastHelper) {
        // A helper is listed at most once, so indexOf in unregisterBroadcast finds its single
        // position.
        if (helpers.contains(broadcastHelper)) {
            return;
        }
        helpers.add(broadcastHelper);
        // Only the head of the list takes the receivers, and only after init; later helpers wait
        // in line. Example: after init, helpers A then B register, and A holds the receivers.
        // Unregistering A moves them to B, while unregistering B first just drops it from the
        // list.
        if (helpers.size() == 1 && initialized) {
            holdReceivers(broadcastHelper);
        }
    }

    @Override
    public synchronized void unregisterBroadcast(BroadcastHelper broadcastHelper) {
        int index = helpers.indexOf(broadcastHelper);
        if (index < 0) {
            return;
        }
        // Removed before the hand-over, so helpers.get(0) below is already the next oldest helper.
        helpers.remove(index);
        if (index == 0) {
            // The leaving head unregisters whether or not init has run; re-registration on the new
            // head also needs initialized.
            broadcastHelper.unregisterReceiver(BroadcastHelper.Type.USER_CHANGED);
            broadcastHelper.unregisterReceiver(BroadcastHelper.Type.API_ERROR);
            if (!helpers.isEmpty() && initialized) {
                holdReceivers(helpers.get(0));
            }
        }
    }

    /**
     * Clearing the flag lets a later init run connectManager.initialize again and reattach the
     * receivers. The helpers list is kept, so its head takes them back.
     */
    @Override
    public void onDestroy() {
        if (!initialized) {
            return;
        }
        initialized = false;
        if (!helpers.isEmpty()) {
            helpers.get(0).unregisterReceiver(BroadcastHelper.Type.USER_CHANGED);
            helpers.get(0).unregisterReceiver(BroadcastHelper.Type.API_ERROR);
        }
    }

    @Override
    public void addListener(LoginDialogsActivity activity) {
        // Held weakly, so the activity can be collected and getLoginHost may then return null.
        // loginCallback changes only for an ActionHandler activity; otherwise the previous
        // callback stays.
        connectManager.hostRef = new java.lang.ref.WeakReference<>(activity);
        if (activity instanceof ActionHandler) {
            connectManager.loginCallback = (ActionHandler) activity;
        }
    }

    @Override
    public void removeListener(LoginDialogsActivity activity) {
        // Clears the host only if this activity is still the current one, so a late call from an
        // older activity does not drop a newer host.
        if (connectManager.getLoginHost() == activity) {
            connectManager.hostRef = null;
        }
    }

    @Override
    public void notifyListener(LoginDialogsActivity activity) {
        // init is a no-op after the first call, so this just makes sure the manager is running
        // before the host is bound.
        init();
        addListener(activity);
    }

    @Override
    public void handleLoginIntent(LoginDialogsActivity activity, Intent intent) {
        // Binds the host before the intent is read, so anything the exchange shows has a host. A
        // null intent or null data skips the exchange.
        addListener(activity);
        Uri data = intent != null ? intent.getData() : null;
        // A link "...?code=<code>" returns from the Apple/web sign-in page.
        if (data != null && data.isHierarchical() && data.getQueryParameter("code") != null
                && String.valueOf(data).startsWith(ConnectConfig.getBaseAddress())) {
            // This is reached for hierarchical URIs under the base address. The hierarchical test
            // comes first because Uri.getQueryParameter throws on opaque URIs. The empty error
            // callback means a failed exchange reports nothing from here.
            connectManager.connectByXchangeCode(5, data.getQueryParameter("code"), true,
                    new ErrorCallback() {
                        @Override
                        public void handleError(ApiException error, boolean noInternet) {
                        }
                    }, null);
        }
    }

    @Override
    public void onLoginResult(LoginDialogsActivity activity, Bundle savedState) {
        init();
        addListener(activity);
    }

    @Override
    public void saveState(Bundle outState) {
        // The savedState that onLoginResult receives is not read there.
        outState.putBoolean("com.fenlerel.login.SIGNED_IN", isSignedIn());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The profile photo chooser's gallery (5433) and camera (5432) results.
        if ((requestCode == 5433 || requestCode == 5432) && resultCode == Activity.RESULT_OK && connectManager.refreshTask != null) {
            // A gallery result uses the returned URI. A camera result, or a gallery result with
            // null data, falls back to the refresh task's cameraImageUri; for example, 5433 with
            // null data takes cameraImageUri.
            connectManager.refreshTask.uploadPicked(requestCode == 5433 && data != null ? data.getData() : connectManager.refreshTask.cameraImageUri);
        }
        // The values are copied first, so a provider that removes itself from pendingCallbacks
        // during the loop does not disturb it. Every pending provider sees every result, the photo
        // codes included.
        for (connect.login.SignInProvider provider : new ArrayList<>(connectManager.pendingCallbacks.values())) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void addSessionListener(SessionListener listener) {
        if (!connectManager.sessionListeners.contains(listener)) {
            connectManager.sessionListeners.add(listener);
        }
    }

    @Override
    public void removeSessionListener(SessionListener listener) {
        connectManager.sessionListeners.remove(listener);
    }

    @Override
    public void addLoginListener(LoginListener listener) {
        if (!loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    @Override
    public void removeLoginListener(LoginListener listener) {
        loginListeners.remove(listener);
    }

    /**
     * Each data pair of the message goes to the registered handlers, highest priority first: a
     * handler that knows the key gets the value read from its JSON, and the first that handles it
     * ends the round.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handlePushMessage(RemoteMessage remoteMessage, Context context) {
        List<app.messaging.Registrable> handlers;
        // The registry is copied under its own lock, then sorted and dispatched outside it, so
        // handlers can register or unregister while a message is handled.
        synchronized (app.messaging.ListenerRegistry.listeners) {
            handlers = new ArrayList<>(app.messaging.ListenerRegistry.listeners);
        }
        // b minus a sorts by descending priority: handlers with priorities 10 and 3 are asked in
        // that order.
        java.util.Collections.sort(handlers, (a, b) -> b.getPriority() - a.getPriority());
        for (java.util.Map.Entry<String, String> pair : remoteMessage.getData().entrySet()) {
            for (app.messaging.Registrable handler : handlers) {
                // A null class means this handler does not know the key, and the next handler is
                // asked.
                Class type = handler.loadClass(pair.getKey());
                if (type == null) {
                    continue;
                }
                Object value;
                try {
                    // A String type gets the raw value; any other type is parsed from JSON by the
                    // connect mapper. A parse failure is logged and the pair moves on to the next
                    // handler.
                    value = type == String.class ? pair.getValue()
                            : com.fenlerel.connect.common.io.CommandServer.getMapper().readValue(pair.getValue(), type);
                } catch (ApiException e) {
                    com.fenlerel.connect.client.utils.ConnectLog.log("push value not readable", pair.getKey(), e);
                    continue;
                }
                // A true result ends the handler loop for this pair only; the next pair starts
                // again from the highest priority, each call with fresh Flags.
                if (handler.handle(context, pair.getKey(), value, new app.messaging.Flags())) {
                    break;
                }
            }
        }
    }

    @Override
    public void onPushTokenChanged(String token, Context context) {
        new ConnectClientManager.NotificationListener().onToken(token);
    }

    // ---- dialogs ----

    /** Signed in (the drawer's account header), this opens the account settings instead of the sign-in. */
    @Nullable
    @Override
    public Dialog showLogin(boolean placeSubscription, boolean isMandatory, boolean isFullscreen) {
        // The settings dialog needs both a signed-in user and a live host; if either is missing,
        // the sign-in dialog opens with no key and reason 0.
        LoginDialogsActivity host = connectManager.getLoginHost();
        if (!isSignedIn() || host == null) {
            return createSignInDialog(placeSubscription, isMandatory, null, 0, isFullscreen);
        }
        AccountSettingsDialog dialog = new AccountSettingsDialog(connectManager, getEmail(), null, null, null);
        // The dialog is kept on the manager and on the host, so either can reach or dismiss it
        // later.
        connectManager.pendingDialog = dialog;
        com.fenlerel.office.util.DialogUtils.showDialog(dialog);
        host.setSettingsDialog(dialog);
        return dialog;
    }

    @Nullable
    @Override
    public Dialog createLoginDialog(boolean forceShow, int reason, boolean isMandatory) {
        // forceShow overrides the signed-in check and is also passed on to the manager.
        // isMandatory is passed negated, as in createDialog.
        if (isSignedIn() && !forceShow) {
            return null;
        }
        return connectManager.showLoginDialog(!isMandatory, reason, forceShow, null, null, null, null, null, false);
    }

    @Nullable
    @Override
    public Dialog createSignInDialog(boolean placeSubscription, boolean isMandatory, @Nullable String openOnLoginKey, int reason, boolean isFullscreen) {
        return createDialog(placeSubscription, isMandatory, openOnLoginKey, reason, null, isFullscreen);
    }

    @Nullable
    @Override
    public Dialog createConfirmDialog(boolean confirmTrial, boolean confirmBuy, boolean fullScreen) {
        // confirmTrial maps to placeSubscription and confirmBuy to a negated isMandatory, so
        // confirmBuy true gives a non-mandatory dialog.
        return createSignInDialog(confirmTrial, !confirmBuy, null, 0, fullScreen);
    }

    @Nullable
    @Override
    public Dialog createDialog(boolean placeSubscription, boolean isMandatory, @Nullable String openOnLoginKey, int reason,
                               @Nullable VoidCallback callback, boolean isFullscreen) {
        // A signed-in user gets null instead of a dialog, so callers must handle null.
        if (isSignedIn()) {
            // Already signed in: what the dialog would lead to happens at once.
            if (callback != null) {
                callback.onComplete();
            }
            return null;
        }
        // The key rides as the dialog's account hint, which the sign-in passes on as the login event's data.
        return connectManager.showLoginDialog(!isMandatory, reason, false, openOnLoginKey, null, null, null, callback, isFullscreen);
    }

    @Override
    public void requestLogin(@Nullable LoginResult2 result) {
        if (isSignedIn()) {
            if (result != null) {
                result.onResult();
            }
            return;
        }
        // Signed out, SignInInvoker runs first. After it reports back, sign-in is checked again: a
        // session now present fires the result; otherwise a plain sign-in dialog is created, and
        // the result is not passed to it.
        runIfSignedIn(() -> {
            if (isSignedIn()) {
                if (result != null) {
                    result.onResult();
                }
            } else {
                createSignInDialog(false, false, null, 0, false);
            }
        });
    }

    @Override
    public void dismissDialogs(DismissDialogs which) {
        LoginDialogsActivity host = connectManager.getLoginHost();
        // Without a live host nothing is dismissed; any value other than LOGIN dismisses every
        // shown dialog.
        if (host == null) {
            return;
        }
        if (which == DismissDialogs.LOGIN) {
            host.dismissLoginDialog();
        } else {
            host.dismissShownDialogs();
        }
    }

    /** Opens the account page of the web site in the browser. */
    @Override
    public void redirectTo(Context context, LoginRedirectType type, @Nullable ActionCallback callback) {
        // Every type other than DASHBOARD leads to the account page.
        String page = type == LoginRedirectType.DASHBOARD ? "/dashboard" : "/myaccount";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConnectConfig.getWebServerUrl() + page));
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failed start, for example no app to view the URL, is logged, and the callback below
        // still runs.
        try {
            context.startActivity(intent);
        } catch (Throwable t) {
            com.fenlerel.connect.client.utils.ConnectLog.log("redirectTo", t);
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public void changeGroupPhoto(long groupId, boolean noPhoto) {
        // Without a refresh task the request is dropped.
        if (connectManager.refreshTask != null) {
            connectManager.refreshTask.showChangePhotoDialog(1, groupId, noPhoto);
        }
    }

    // ---- who is signed in ----

    @Override
    public boolean isSignedIn() {
        return connectManager.isSignedIn();
    }

    @Nullable
    @Override
    public String getUserId() {
        return connectManager.getAccountId();
    }

    @Nullable
    private UserProfile profile() {
        ConnectUser user = connectManager.getCurrentUser();
        return user != null ? user.getUserProfile() : null;
    }

    @Nullable
    @Override
    public String getName() {
        UserProfile p = profile();
        return p != null ? p.getName() : null;
    }

    @Nullable
    @Override
    public String getEmail() {
        UserProfile p = profile();
        return p != null ? p.getEmail() : null;
    }

    @Nullable
    @Override
    public String getDisplayName() {
        String name = getName();
        // A null or empty name falls back to the email: name "" with an email set returns the
        // email.
        return !TextUtils.isEmpty(name) ? name : getEmail();
    }

    @Nullable
    @Override
    public String getAvatarUrl() {
        UserProfile p = profile();
        return p != null ? p.getProfilePic() : null;
    }

    @Nullable
    @Override
    public Drawable getIconDrawable(int defaultPicAttr) {
        return connectManager.refreshTask != null ? connectManager.refreshTask.getProfileDrawable(defaultPicAttr) : null;
    }

    /** 0 signed out, 1 signed in unverified, 2 signed in and verified. */
    @Override
    public int getAccountState() {
        ConnectUser user = connectManager.getCurrentUser();
        if (user == null) {
            return 0;
        }
        // Once a user exists, its tokenExpiration and API token are read without null checks.
        return user.tokenExpiration.getApiToken().isVerified() ? 2 : 1;
    }

    @Nullable
    @Override
    public PlatformsInfo getPlatformsInfo() {
        ConnectUser user = connectManager.getCurrentUser();
        return user != null ? user.tokenExpiration.getApiToken().getPlatformsInfo() : null;
    }

    @Nullable
    @Override
    public String getSessionToken() {
        ConnectUser user = connectManager.getCurrentUser();
        return user != null ? user.tokenExpiration.getApiToken().getToken() : null;
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        // Returns the session token itself; no separate refresh token is kept here.
        return getSessionToken();
    }

    /** The country the server placed the device in (saved from its answers), else the SIM/locale one. */
    @Nullable
    @Override
    public String getCountryCode() {
        // A country saved from server answers wins; otherwise the default locale's country is
        // used.
        String country = AccountManagerUtilsKt.getStringPref("com.fenlerel.connect.client.connect.d", "COUNTRY", null);
        return country != null ? country : Locale.getDefault().getCountry();
    }

    @Override
    public String getLanguage() {
        String lang = AccountManagerUtilsKt.getStringPref("com.fenlerel.connect.client.connect.d", "LANG_NORM", null);
        return lang != null ? lang : Locale.getDefault().getLanguage();
    }

    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    @Override
    public boolean canLogIn() {
        // canLogIn and isConnectEnabled read the same in-memory flag that setEnabled writes.
        return connectManager.getFeatureState().enabled;
    }

    @Override
    public boolean isFirstLogin() {
        return !AccountManagerUtilsKt.getBooleanPref("com.fenlerel.connect.client.connect.d", "signedInOnce", false);
    }

    @Override
    public boolean isConnectEnabled() {
        return connectManager.getFeatureState().enabled;
    }

    @Override
    public boolean isAvailable() {
        return canLogIn() && !isSignedIn();
    }

    @Override
    public boolean isPendingLogin() {
        // signInState is a Boolean; only FALSE counts as pending, and null does not.
        return !isSignedIn() && Boolean.FALSE.equals(TokenInvoker.signInState);
    }

    @Override
    public boolean isSyncing() {
        // Also false when prefStore is null, which keeps the syncing read from failing.
        return connectManager.isSyncEnabled() && connectManager.prefStore != null && connectManager.prefStore.syncing;
    }

    @Override
    public boolean isSharingEnabled() {
        return isSignedIn();
    }

    @Override
    public boolean isBackupAllowed() {
        return isSignedIn() || canLogIn();
    }

    /** Premium as the licence manager states it; nothing here grants it. */
    @Override
    public boolean isPremiumUser() {
        return app.billing.purchase.LicenseManager.getInstance().isPremium();
    }

    @Override
    public boolean canReportDeviceData() {
        return canLogIn();
    }

    @Override
    public boolean getCurrentActivityOrNull() {
        // Despite the name, this tells whether a live host activity is bound.
        return connectManager.getLoginHost() != null;
    }

    @Override
    public boolean shouldShowSignInSnackbar() {
        return showSignInSnackbar;
    }

    @Override
    public void setShowSignInSnackbar(boolean show) {
        showSignInSnackbar = show;
    }

    @Override
    public boolean shouldShowSignOutSnackbar() {
        return showSignOutSnackbar;
    }

    @Override
    public void setShowSignOutSnackbar(boolean show) {
        showSignOutSnackbar = show;
    }

    // ---- services ----

    @Override
    public FileService getFileService() {
        ConnectUser user = connectManager.getCurrentUser();
        // Never null: a signed-out caller gets a plain FilesApi. The getters below return null
        // when signed out, and each call builds a new object.
        return user != null ? new ConnectFilesApi(user) : new FilesApi();
    }

    @Nullable
    @Override
    public GroupService getGroupService() {
        ConnectUser user = connectManager.getCurrentUser();
        return user != null ? new GroupsApi(user) : null;
    }

    @Nullable
    @Override
    public ProfileApi getAccount() {
        ConnectUser user = connectManager.getCurrentUser();
        return user != null ? new ProfileApi(user) : null;
    }

    @Nullable
    @Override
    public com.fenlerel.connect.common.api.FileConvert getConverter() {
        ConnectUser user = connectManager.getCurrentUser();
        return user != null ? user.session.createService(com.fenlerel.connect.common.api.FileConvert.class) : null;
    }

    @Nullable
    @Override
    public RemoteApi getSession() {
        ConnectUser user = connectManager.getCurrentUser();
        return user != null ? user.session : null;
    }

    @Override
    public SettingsStore getSubscription() {
        return connectManager.prefStore;
    }

    @Nullable
    @Override
    public PaymentOperator getCallbackInfo() {
        // The manager itself serves as the payment operator.
        return connectManager;
    }

    @Nullable
    @Override
    public ActionMarker getLoginInfo() {
        return new ConnectClientManager.NotificationListener();
    }

    @Nullable
    @Override
    public ProfileHolder getClient() {
        return new ConnectClientManager.EmptyLoginListener();
    }

    @Nullable
    @Override
    public DeviceProfileHandler getDeviceProfileHandler() {
        return null;
    }

    // ---- requests ----

    /** Sends the subscription key to the server for the account; the answer comes to the listener. */
    @Override
    public void fetchProfile(String key, LoginCallbacks.SuccessListener callback) {
        ConnectUser user = connectManager.getCurrentUser();
        // Without a user, the listener gets an accountNotFound error at once and no call is made.
        if (user == null) {
            callback.onError(new ApiException(ApiErrorCode.accountNotFound));
            return;
        }
        RemoteCall call = user.wrapCall(user.session.createService(com.fenlerel.connect.common.api.Subscriptions.class).applyKey(key));
        call.execute(new connect.login.SubscriptionCallback(connectManager, callback));
    }

    @Override
    public void requestUserData(@NonNull String email, @NonNull LoginCallbacks.SuccessListener callback) {
        // Goes through the auth client rather than a user session, so it does not need a signed-in
        // user.
        RemoteApi client = connectManager.getAuthClient();
        RemoteCall call = client.newCall(client.createService(com.fenlerel.connect.common.api.Applications.class).sendToSelf(email));
        call.execute(new CallbackAdapter(call, successAdapter(callback)));
    }

    /**
     * Turns the error-style callback into success or failure: a null error means success.
     */
    private static ErrorCallback successAdapter(final LoginCallbacks.SuccessListener callback) {
        return new ErrorCallback() {
            @Override
            public void handleError(ApiException error, boolean noInternet) {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        };
    }

    @Override
    public void registerAccount(@NonNull String accountId, @NonNull String token, @NonNull MarkerListener markerListener, @Nullable String origin) {
        RemoteApi client = connectManager.getAuthClient();
        RemoteCall call = client.newCall(client.createService(Auth.class).signInByToken(accountId, token));
        // The account id and token sign in through the auth client. The manager's LoginCallback
        // handles the answer, with the origin handed both to the ListenerCallback and to the
        // LoginCallback.
        call.execute(connectManager.new LoginCallback("sign in by token", new ListenerCallback(markerListener, origin), origin));
    }

    @Override
    public void checkSubscription(boolean account, boolean color, boolean premium, BooleanFlag flag) {
        // The four arguments are not read. The account is updated only when signed in with sync
        // on, but API access is refreshed in every case.
        if (isSignedIn() && connectManager.isSyncEnabled()) {
            connectManager.prefStore.updateAccount(false, false, null);
        }
        connectManager.refreshApiAccess();
    }

    @Override
    public boolean runIfSignedIn(@Nullable Runnable r) {
        // The runnable runs from the error callback for any outcome, including a null error. The
        // returned boolean is whatever SignInInvoker returns.
        return SignInInvoker.INSTANCE.invoke(connectManager, new ErrorCallback() {
            @Override
            public void handleError(ApiException error, boolean noInternet) {
                if (r != null) {
                    r.run();
                }
            }
        });
    }

    @Override
    public void runWhenLoggedIn(@Nullable Runnable r) {
        // Posted, so it runs later on the main thread. When signed out, the runnable is dropped,
        // not queued.
        if (r != null && isSignedIn()) {
            BaseApplication.mainHandler.post(r);
        }
    }

    @Override
    public void signOut() {
        // Signing out needs a user; checkLogin likewise refreshes only with a user.
        if (connectManager.hasUser()) {
            connectManager.signOut(null, null, new BooleanFlag(false));
        }
    }

    @Override
    public void refreshUser() {
        connectManager.reloadUser();
    }

    @Override
    public void checkLogin() {
        if (connectManager.hasUser()) {
            connectManager.refreshApiAccess();
        }
    }

    @Override
    public void sync() {
        if (isSignedIn() && connectManager.isSyncEnabled()) {
            connectManager.prefStore.updateAccount(false, false, null);
        }
    }

    @Override
    public void setEnabled(boolean value) {
        // The in-memory state changes at once, and the pref keeps the value for later reads.
        connectManager.getFeatureState().enabled = value;
        AccountManagerUtilsKt.putBooleanPref("com.fenlerel.connect.client.connect.d", "enabled", value);
    }

    @Override
    public void onLoggedIn(boolean fromUser) {
        // fromUser is not read; every listener hears onLoginStarted.
        for (LoginListener l : loginListeners) {
            l.onLoginStarted();
        }
    }

    @Override
    public void notifyAccountChanged(boolean changed) {
        // A false flag leaves the user as it is.
        if (changed) {
            connectManager.reloadUser();
        }
    }
}
