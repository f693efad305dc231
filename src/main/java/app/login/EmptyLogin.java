/*
 * Each ILogin method here returns a fixed value (false, true, 0, null or a part of the default
 * Locale) or has an empty body. Beyond that, fetchProfile and requestUserData fail their callback
 * at once, runIfSignedIn posts to the main handler, and getFileService builds a new FilesApi. The
 * only object held is a preferences-backed SettingsStore, created once per instance. Listener,
 * session and broadcast registrations are not kept, so no later event reaches them. PushEmptyLogin
 * extends this class and overrides the two push hooks.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.Locale;

import app.connect.api.FilesApi;
import app.connect.api.ProfileApi;
import app.connect.remote.RemoteApi;
import app.core2.BaseApplication;
import files.FileService;
import groups.GroupService;
import connect.login.BooleanFlag;

/**
 * ILogin with no account, used when the connect login is off or cannot be built. It reports
 * signed out, shows no dialogs, fails account requests with applicationNotFound, and offers only
 * the anonymous file service.
 */
public class EmptyLogin implements ILogin {
    /**
     * Created once per instance and returned as is by getSubscription, so every caller gets the
     * same store object.
     */
    public SettingsStore accountInfo = new SettingsStore.SharedPrefsStore("a");

    @Override
    public SettingsStore getSubscription() {
        return this.accountInfo;
    }

    @Override
    public void fetchProfile(String key, LoginCallbacks.SuccessListener callback) {
        // onError runs synchronously on the caller's thread, before fetchProfile returns;
        // onSuccess is never called and the key is not read.
        callback.onError(new ApiException(ApiErrorCode.applicationNotFound));
    }

    @Override
    public void requestUserData(@NonNull String email, @NonNull LoginCallbacks.SuccessListener callback) {
        // The same synchronous applicationNotFound failure as fetchProfile; the email is not read.
        callback.onError(new ApiException(ApiErrorCode.applicationNotFound));
    }

    @Override
    public void registerAccount(@NonNull String accountId, @NonNull String token, @NonNull MarkerListener markerListener, @Nullable String origin) {
    }

    @Override
    public int getAccountState() {
        // Zero is the only account state this class ever reports.
        return 0;
    }

    @Override
    public boolean isSignedIn() {
        return false;
    }

    /**
     * This and the other identity, avatar, platform and token getters all return null, so any
     * caller that dereferences them needs a null check first.
     */
    @Nullable
    @Override
    public String getUserId() {
        return null;
    }

    @Nullable
    @Override
    public String getName() {
        return null;
    }

    @Nullable
    @Override
    public String getEmail() {
        return null;
    }

    @Nullable
    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    @Nullable
    public String getAvatarUrl() {
        return null;
    }

    @Override
    @Nullable
    public Drawable getIconDrawable(int defaultPicAttr) {
        return null;
    }

    @Override
    public PlatformsInfo getPlatformsInfo() {
        return null;
    }

    @Override
    @Nullable
    public String getSessionToken() {
        return null;
    }

    @Override
    public String getRefreshToken() {
        return null;
    }

    @Nullable
    @Override
    public String getCountryCode() {
        // Country, language and locale are read from the default Locale on each call, with no
        // caching; for example, a default of en_US gives "US", "en" and "en_US".
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    @Override
    public boolean canLogIn() {
        return false;
    }

    /** No account can sign in here, so the first sign-in never happens. */
    @Override
    public boolean isFirstLogin() {
        return true;
    }

    @Override
    public boolean isConnectEnabled() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isPendingLogin() {
        return false;
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    @Override
    public boolean isSharingEnabled() {
        return false;
    }

    @Override
    public boolean isBackupAllowed() {
        return false;
    }

    @Override
    public boolean isPremiumUser() {
        return false;
    }

    @Override
    public boolean canReportDeviceData() {
        return false;
    }

    @Override
    public boolean getCurrentActivityOrNull() {
        return false;
    }

    @Override
    public boolean shouldShowSignInSnackbar() {
        return false;
    }

    /**
     * The snackbar setters ignore their argument, so the matching getters still return false after
     * any call.
     */
    @Override
    public void setShowSignInSnackbar(boolean show) {
    }

    @Override
    public boolean shouldShowSignOutSnackbar() {
        return false;
    }

    @Override
    public void setShowSignOutSnackbar(boolean show) {
    }

    // ---- dialogs: none without an account service ----

    @Override
    public Dialog createLoginDialog(boolean forceShow, int reason, boolean isMandatory) {
        return null;
    }

    @Override
    public Dialog createSignInDialog(boolean placeSubscription, boolean isMandatory, String openOnLoginKey, int reason, boolean isFullscreen) {
        return null;
    }

    @Override
    public Dialog createConfirmDialog(boolean confirmTrial, boolean confirmBuy, boolean fullScreen) {
        return null;
    }

    @Override
    public Dialog createDialog(boolean placeSubscription, boolean isMandatory, String openOnLoginKey, int reason, VoidCallback callback, boolean isFullscreen) {
        return null;
    }

    /**
     * The result's onResult is never invoked, so code waiting on it does not resume.
     */
    @Override
    public void requestLogin(@Nullable LoginResult2 result) {
    }

    @Override
    public void dismissDialogs(ILogin.DismissDialogs dismissDialogs) {
    }

    @Override
    public void redirectTo(Context context, ILogin.LoginRedirectType type, ActionCallback action) {
    }

    @Override
    public void changeGroupPhoto(long groupId, boolean noPhoto) {
    }

    // ---- services ----

    /** Only the anonymous file service. */
    @Override
    public FileService getFileService() {
        // A new FilesApi is built on every call, not cached.
        return new FilesApi();
    }

    @Override
    public GroupService getGroupService() {
        // This and the other service and holder getters below all return null.
        return null;
    }

    @Override
    public ProfileApi getAccount() {
        return null;
    }

    @Override
    public com.fenlerel.connect.common.api.FileConvert getConverter() {
        return null;
    }

    @Override
    public RemoteApi getSession() {
        return null;
    }

    @Override
    public PaymentOperator getCallbackInfo() {
        return null;
    }

    @Override
    public ActionMarker getLoginInfo() {
        return null;
    }

    @Override
    public ProfileHolder getClient() {
        return null;
    }

    @Override
    public DeviceProfileHandler getDeviceProfileHandler() {
        return null;
    }

    // ---- requests and lifecycle ----

    @Override
    public void checkSubscription(boolean z, boolean z2, boolean z3, BooleanFlag booleanFlag) {
    }

    /** Nothing can sign in here, so r runs at once on the main thread. */
    @Override
    public boolean runIfSignedIn(@Nullable Runnable r) {
        // A null runnable returns true without posting; otherwise the result is Handler.post's,
        // which is false if the main looper is quitting.
        return r == null || BaseApplication.mainHandler.post(r);
    }

    /**
     * Unlike runIfSignedIn, this method drops its runnable, which never runs.
     */
    @Override
    public void runWhenLoggedIn(@Nullable Runnable r) {
    }

    @Override
    public void signOut() {
    }

    @Override
    public void refreshUser() {
    }

    @Override
    public void checkLogin() {
    }

    @Override
    public void sync() {
    }

    @Override
    public void setEnabled(boolean value) {
    }

    @Override
    public void onLoggedIn(boolean fromUser) {
    }

    @Override
    public void notifyAccountChanged(boolean changed) {
    }

    @Override
    public void init() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Listeners are not stored, so notifyListener and later login events reach none of them.
     */
    @Override
    public void addListener(LoginDialogsActivity activity) {
    }

    @Override
    public void removeListener(LoginDialogsActivity activity) {
    }

    @Override
    public void notifyListener(LoginDialogsActivity activity) {
    }

    @Override
    public void handleLoginIntent(LoginDialogsActivity self, Intent intent) {
    }

    @Override
    public void onLoginResult(LoginDialogsActivity loginDialogsActivity, Bundle bundle) {
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void addSessionListener(ILogin.SessionListener sessionListener) {
    }

    @Override
    public void removeSessionListener(ILogin.SessionListener sessionListener) {
    }

    @Override
    public void addLoginListener(LoginListener listener) {
    }

    @Override
    public void removeLoginListener(LoginListener listener) {
    }

    @Override
    public void registerBroadcast(BroadcastHelper helper) {
    }

    @Override
    public void unregisterBroadcast(BroadcastHelper helper) {
    }

    /**
     * Both push hooks ignore their input here; PushEmptyLogin overrides them.
     */
    @Override
    public void handlePushMessage(RemoteMessage msg, Context ctx) {
    }

    @Override
    public void onPushTokenChanged(String token, Context context) {
    }
}
