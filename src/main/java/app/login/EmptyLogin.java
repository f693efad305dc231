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
import com.fenlerel.files.HelpAndFeedback;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.ui.SubscriptionKeyDialog;
import com.fenlerel.web.CustomNotificationViewFragment;

import app.anon.ReloadRunnable;
import app.core2.Debug;
import groups.GroupService;
import app.login.storage.Storage;
import connect.api.ApiClient;
import connect.login.BooleanFlag;

/**
 * ILogin with no account. It reports signed out, fails profile requests with applicationNotFound,
 * and returns null for dialogs, storage and clients.
 */
public class EmptyLogin implements ILogin {
    /**
     * getSubscription always returns this same store instance.
     */
    public SettingsStore accountInfo = new SettingsStore.SharedPrefsStore("a");

    @Override
    public void checkActivity(LoginDialogsActivity activity) {
        Debug.assertSubclass(activity);
    }

    @Override
    public void requestUserData(String str, ILogin.UserProfiles.SuccessListener successListener) {
        // Every request fails. The listener must be a
        // CustomNotificationViewFragment.UserDataListener, or the cast throws.
        ApiException apiException = new ApiException(ApiErrorCode.applicationNotFound);
        ((CustomNotificationViewFragment.UserDataListener) successListener).onError(apiException);
    }

    /**
     * The runnable must be a non-null ReloadRunnable. It runs at once on the calling thread.
     */
    @Override
    public void along(@Nullable Runnable runnable) {
        ((ReloadRunnable) runnable).run();
    }

    @Override
    public SettingsStore getSubscription() {
        return this.accountInfo;
    }

    /**
     * The result must be a HelpAndFeedback.LoginResultHandler and is handled immediately.
     */
    @Override
    public void deliverResult(LoginResult2 result) {
        ((HelpAndFeedback.LoginResultHandler) result).handle();
    }

    @Override
    public void fetchProfile(@NonNull String userId, @NonNull ILogin.UserProfiles.SuccessListener successListener) {
        // Every fetch fails with applicationNotFound. The listener must be a
        // SubscriptionKeyDialog.
        ApiException apiException = new ApiException(ApiErrorCode.applicationNotFound);
        ((SubscriptionKeyDialog) successListener).onError(apiException);
    }

    @Override
    public int getAccountState() {
        return 0;
    }

    @Override
    public void clearSession() {
    }

    @Override
    public void onNewPushToken(String token, Context context) {
        // LoginHelper does nothing here. PushEmptyLogin overrides this to handle tokens.
        LoginHelper.onNewPushToken(this, token, context);
    }

    @Override
    public boolean isSignedIn() {
        return false;
    }

    /**
     * Always null, so callers get no login dialog.
     */
    @Override
    public Dialog createLoginDialog(boolean forceSecureFirst, int guiId, boolean interrupted) {
        return null;
    }

    @Override
    public void handleLoginIntent(LoginDialogsActivity self, Intent intent) {
    }

    @Override
    public void setSyncTime(long time, boolean forceUpdate) {
    }

    @Override
    public void addListener(LoginDialogsActivity activity) {
    }

    @Override
    public void addSessionListener(ILogin.SessionListener sessionListener) {
    }

    @Override
    public void dismissDialogs(ILogin.DismissDialogs dismissDialogs) {
    }

    @Override
    public String getDisplayName() {
        // A fixed string, not taken from any account.
        return "zz";
    }

    @Override
    public ApiClient getApiClient() {
        return null;
    }

    @Override
    @Nullable
    public String getSessionToken() {
        return null;
    }

    @Override
    public Dialog createSignInDialog(boolean forceSecureFirst, boolean insideApplication, String firstCaller, int sessionIdToChange, boolean backgroundLogout) {
        // LoginHelper returns null, so no sign-in dialog is produced.
        return LoginHelper.createSignInDialog(this, forceSecureFirst, insideApplication, firstCaller, sessionIdToChange, backgroundLogout);
    }

    @Override
    public boolean isLoggingIn() {
        return false;
    }

    @Override
    public boolean runWhenLoggedIn(Runnable r) {
        // Posts the runnable to the main thread even though isSignedIn is always false.
        return LoginHelper.runWhenLoggedIn(this, r);
    }

    @Override
    public Storage getStorage() {
        return null;
    }

    @Override
    public boolean hasFeature(String str) {
        return false;
    }

    @Override
    public void checkSubscription(boolean z, boolean z2, boolean z3, BooleanFlag booleanFlag) {
        // LoginHelper leaves booleanFlag untouched.
        LoginHelper.checkSubscription(this, z, z2, z3, booleanFlag);
    }

    @Override
    public boolean isPendingLogin() {
        return LoginHelper.isPendingLogin(this);
    }

    @Override
    public boolean isFirstLogin() {
        return false;
    }

    @Override
    @Nullable
    public String getAvatarUrl() {
        return null;
    }

    @Override
    @Nullable
    public Drawable getIconDrawable(int i) {
        return null;
    }

    @Override
    public ILogin.CallbackInfo getCallbackInfo() {
        return null;
    }

    @Override
    public void setAutoLogin(boolean autoLogin) {
        LoginHelper.setAutoLogin(this, autoLogin);
    }

    @Override
    public void handlePushMessage(RemoteMessage msg, Context ctx) {
        LoginHelper.handlePushMessage(this, msg, ctx);
    }

    @Override
    public String getRefreshToken() {
        return LoginHelper.getRefreshToken(this);
    }

    @Override
    public void setEnabled(boolean z) {
        LoginHelper.setEnabled(this, z);
    }

    @Override
    public void removeSessionListener(ILogin.SessionListener sessionListener) {
    }

    @Override
    public void refreshSession() {
    }

    @Override
    public GroupService getGroupService() {
        return null;
    }

    @Override
    public ILogin.ProfileHolder getClient() {
        return null;
    }

    @Override
    public Dialog createConfirmationDialog(boolean forceSecureFirst, boolean z1, boolean saveAndClear) {
        // LoginHelper returns null, so no confirmation dialog is produced.
        return LoginHelper.createConfirmationDialog(this, forceSecureFirst, z1, saveAndClear);
    }

    @Override
    public void registerBroadcast(BroadcastHelper helper) {
    }

    @Override
    public void signOut() {
        LoginHelper.signOut(this);
    }

    @Override
    public void onLoginResult(LoginDialogsActivity loginDialogsActivity, Bundle bundle) {
    }

    @Override
    public void removeListener(LoginDialogsActivity activity) {
    }

    @Override
    public Storage getLocalStorage() {
        return null;
    }

    @Override
    public GroupService getLocalGroupService() {
        return null;
    }

    @Override
    public ILogin.UserProfiles getUserProfiles() {
        return null;
    }

    @Override
    public void loginWithPassword(@NonNull String user, @NonNull String password, @Nullable String callbackId) {
    }

    @Override
    public String getUserId() {
        return LoginHelper.getUserId(this);
    }

    @Override
    public void registerMarker(String markerId, String postfix, ILogin.MarkerListener listener, String extra) {
        LoginHelper.registerMarker(this, markerId, postfix, listener, extra);
    }

    @Override
    public void unregisterBroadcast(BroadcastHelper helper) {
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public PlatformsInfo getPlatformsInfo() {
        return null;
    }

    @Override
    public void redirectTo(Context context, ILogin.LoginRedirectType type, ActionCallback action) {
    }

    @Override
    public String getLocale() {
        // Fixed regardless of device settings.
        return "en_US";
    }

    @Override
    public boolean isAvailable() {
        return LoginHelper.isAvailable(this);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void notifyListener(LoginDialogsActivity activity) {
    }

    @Override
    public Dialog createDialog(boolean intermediate, boolean enableBackgroundLogout, String firstCaller, int sessionIdToChange, VoidCallback vcb, boolean completeInMainThread) {
        // LoginHelper returns null and never calls vcb.
        return LoginHelper.createDialog(this, intermediate, enableBackgroundLogout, firstCaller, sessionIdToChange, vcb, completeInMainThread);
    }

    @Override
    public LoginAccount getProfile() {
        return LoginHelper.getProfile(this);
    }
}
