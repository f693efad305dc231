package com.fenlerel.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.io.ApiException;

import app.connect.api.ProfileApi;
import app.connect.remote.RemoteApi;
import connect.login.BooleanFlag;
import app.login.ActionCallback;
import app.login.LoginDialogsActivity;
import app.login.LoginResult2;
import app.login.SettingsStore;
import app.login.VoidCallback;
import files.FileService;
import groups.GroupService;

import java.util.Set;

/**
 * Login service contract. LifecycleLoginListener reaches it through
 * BaseApplication.getLoginService(). The members are those its callers use; several callers
 * use another name for the same member, and those names are the default methods that forward
 * to the one that does the work.
 */
public interface ILogin {

        // ---- dialogs ----

        /** Sign-in dialog for a feature that needs an account; reason is the feature's code. */
        @Nullable
        Dialog createLoginDialog(boolean forceShow, int reason, boolean isMandatory);

        @Nullable
        Dialog createSignInDialog(boolean placeSubscription, boolean isMandatory, @Nullable String openOnLoginKey, int reason, boolean isFullscreen);

        @Nullable
        Dialog createConfirmDialog(boolean confirmTrial, boolean confirmBuy, boolean fullScreen);

        /** As createSignInDialog; the callback runs once the user has signed in. */
        @Nullable
        Dialog createDialog(boolean placeSubscription, boolean isMandatory,
                            @Nullable String openOnLoginKey, int reason, @Nullable VoidCallback callback, boolean isFullscreen);

        @Nullable
        default Dialog createDialog(int reason, boolean isMandatory) {
            return createLoginDialog(false, reason, isMandatory);
        }

        @Nullable
        default Dialog showLogin(boolean placeSubscription, boolean isMandatory, boolean isFullscreen) {
            return createSignInDialog(placeSubscription, isMandatory, null, 0, isFullscreen);
        }

        @Nullable
        default Dialog showLogin(boolean placeSubscription, boolean isMandatory, @Nullable String openOnLoginKey, int reason, boolean isFullscreen) {
            return createSignInDialog(placeSubscription, isMandatory, openOnLoginKey, reason, isFullscreen);
        }

        @Nullable
        default Dialog showLogin(boolean placeSubscription, boolean isMandatory, @Nullable String openOnLoginKey, int reason, @Nullable VoidCallback callback) {
            return createDialog(placeSubscription, isMandatory, openOnLoginKey, reason, callback, false);
        }

        @Nullable
        default Dialog showLoginDialog(boolean placeSubscription, boolean isMandatory, boolean isFullscreen) {
            return showLogin(placeSubscription, isMandatory, isFullscreen);
        }

        @Nullable
        default Dialog showLoginDialog(boolean placeSubscription, boolean isMandatory, @Nullable String openOnLoginKey, int reason, boolean isFullscreen) {
            return createSignInDialog(placeSubscription, isMandatory, openOnLoginKey, reason, isFullscreen);
        }

        /** Signs in from the saved state if there is one, or shows the sign-in dialog (help and feedback). */
        void requestLogin(@Nullable LoginResult2 result);

        /**
         * Selects which dialogs dismissDialogs closes.
         */
        enum DismissDialogs {
            ALL, LOGIN
        }

        void dismissDialogs(DismissDialogs which);

        enum LoginRedirectType {
            MYACCOUNT, DASHBOARD
        }

        /** Opens the account web page of the given type, signed in; the callback runs when it is opened. */
        void redirectTo(Context context, LoginRedirectType type, @Nullable ActionCallback callback);

        /** Changes (or, with noPhoto false and a photo present, removes) the picture of a chat group. */
        void changeGroupPhoto(long groupId, boolean noPhoto);

        // ---- callbacks and marker types ----

        /**
         * All callbacks here extend ErrorListener, so each one also receives ApiException
         * failures. SessionCallback adds token-change and session-expiry events on top of success.
         */
        interface LoginCallbacks {

            public interface ErrorListener {
                void onError(ApiException error);
            }

            public interface SuccessListener extends ErrorListener {
                void onSuccess();
            }

            public interface SessionCallback extends SuccessListener {
                void onTokenChanged(String accessToken);

                void onSessionExpired();
            }

            public interface BulkFeatureCallback extends ErrorListener {
                long getBulkFeatureLimit(Payments.BulkFeatureResult bulkFeatureResult);
            }
        }

        /** The same callbacks under the name some callers use. */
        interface Callbacks extends LoginCallbacks {
        }

        /** Marker of the session manager as callers that only keep it hold it. */
        interface CallbackInfo {
        }

        /** The session manager as the licence code sees it: it asks for features and saves payments. */
        interface PaymentOperator extends LoginCallbacks, CallbackInfo {
        }

        /** Told (through ListenerCallback) when a sign-in by token it asked for has ended. */
        interface MarkerListener {
        }

        /** Holder of the push/notification token sender; declares no methods. */
        interface ActionMarker {
        }

        interface ActionHandler {
        }

        interface ProfileHolder {
        }

        /**
         * Typed success callback that also receives errors through ErrorListener.
         */
        interface SuccessCallback<T> extends LoginCallbacks.ErrorListener {
            void onSuccess(T account);
        }

        /**
         * In these events, onLogin may receive a null email and onSessionError a null message.
         */
        interface SessionListener {

            void onSyncChanged(final boolean enabled);

            void onRefresh();

            void onCancel();

            void onLogin(@Nullable String newEmail);

            void onLogout();

            void onSessionError(@Nullable String errorMessage);

            void onPermissions(Set<String> supportedPlatforms);
        }

        /** Listener of the login's progress, added with addLoginListener. */
        interface LoginListener {
            void onEmailChanged(@Nullable String email);

            void onLogout();

            void onLoginStarted();

            void onLoginFinished();

            void onSyncFinished();

            void onProfileChanged();
        }

        /** Device profile reports made for the old login path. */
        interface DeviceProfileHandler {
            long getLastUpdate(Context context);

            void pingDevice2(Context context);

            void sendDeviceData(Context context, java.util.HashMap<String, String> data);
        }

        // ---- who is signed in ----

        boolean isSignedIn();

        default boolean isLoggedIn() {
            return isSignedIn();
        }

        /** The signed-in account's id, or null. */
        @Nullable
        String getUserId();

        @Nullable
        default String getAccountId() {
            return getUserId();
        }

        @Nullable
        default String getUserName() {
            return getUserId();
        }

        @Nullable
        default String getCurrentUserId() {
            return getUserId();
        }

        @Nullable
        default String getCurrentAccount() {
            return getUserId();
        }

        @Nullable
        default String getLoggedInAccount() {
            return getUserId();
        }

        @Nullable
        default String getAccountKey() {
            return getUserId();
        }

        @Nullable
        default String getAccountName() {
            return getUserId();
        }

        default boolean isCurrentAccount(@Nullable String accountId) {
            String current = getUserId();
            return current != null && current.equals(accountId);
        }

        @Nullable
        String getName();

        @Nullable
        String getEmail();

        @Nullable
        default String getEmail2() {
            return getEmail();
        }

        /** The name, else the e-mail, of the signed-in user. */
        @Nullable
        String getDisplayName();

        @Nullable
        String getAvatarUrl();

        @Nullable
        Drawable getIconDrawable(int defaultPicAttr);

        int getAccountState();

        @Nullable
        PlatformsInfo getPlatformsInfo();

        @Nullable
        String getSessionToken();

        @Nullable
        String getRefreshToken();

        @Nullable
        String getCountryCode();

        String getLanguage();

        String getLocale();

        boolean canLogIn();

        /** True until an account has signed in on this device once. */
        boolean isFirstLogin();

        boolean isConnectEnabled();

        boolean isAvailable();

        boolean isPendingLogin();

        boolean isSyncing();

        boolean isSharingEnabled();

        boolean isBackupAllowed();

        boolean isPremiumUser();

        boolean canReportDeviceData();

        /** Whether an activity that can show the login's dialogs is in front. */
        boolean getCurrentActivityOrNull();

        boolean shouldShowSignInSnackbar();

        void setShowSignInSnackbar(boolean show);

        boolean shouldShowSignOutSnackbar();

        void setShowSignOutSnackbar(boolean show);

        // ---- services ----

        /** The vendor cloud drive: signed in, the account's files; signed out, the anonymous service. */
        FileService getFileService();

        default FileService getLocalStore() {
            return getFileService();
        }

        default FileService getApi() {
            return getFileService();
        }

        /** Chats and groups of the signed-in account, or null when signed out. */
        @Nullable
        GroupService getGroupService();

        @Nullable
        default GroupService getStorage() {
            return getGroupService();
        }

        @Nullable
        default GroupService getSettings() {
            return getGroupService();
        }

        @Nullable
        ProfileApi getAccount();

        /** The file conversion service of the signed-in account, or null. */
        @Nullable
        com.fenlerel.connect.common.api.FileConvert getConverter();

        /** The RPC session of the signed-in account, or null. */
        @Nullable
        RemoteApi getSession();

        SettingsStore getSubscription();

        @Nullable
        PaymentOperator getCallbackInfo();

        @Nullable
        default PaymentOperator getPaymentOperator() {
            return getCallbackInfo();
        }

        @Nullable
        ActionMarker getLoginInfo();

        @Nullable
        ProfileHolder getClient();

        @Nullable
        DeviceProfileHandler getDeviceProfileHandler();

        // ---- requests ----

        /** Asks the server to apply a subscription key to the account. */
        void fetchProfile(String key, LoginCallbacks.SuccessListener callback);

        /** Asks the server to send something to the user by e-mail. */
        void requestUserData(@NonNull String email, @NonNull LoginCallbacks.SuccessListener callback);

        /**
         * Signs in with an account id and a session token given by a link; the listener hears
         * when it ends, either way. The origin may be null.
         */
        void registerAccount(@NonNull String accountId, @NonNull String token, @NonNull MarkerListener markerListener, @Nullable String origin);

        void checkSubscription(boolean account, boolean color, boolean premium, BooleanFlag flag);

        /**
         * Runs r when signed in and returns whether it ran; a null r only refreshes the session.
         */
        boolean runIfSignedIn(@Nullable final Runnable r);

        void runWhenLoggedIn(@Nullable final Runnable r);

        void signOut();

        void refreshUser();

        void checkLogin();

        void sync();

        void setEnabled(boolean value);

        /** Silent mode of the old login path (LoginSettings.setLoginEnabled): the login turned on or off. */
        default void setSilentMode(boolean silentMode) {
            setEnabled(silentMode);
        }

        /** Timestamped settings of the old login path (LoginSettings); null where the login keeps none. */
        @Nullable
        default LoginPreferences getPreferences() {
            return null;
        }

        void onLoggedIn(boolean fromUser);

        void notifyAccountChanged(boolean changed);

        // ---- start, lifecycle, activities ----

        /** Starts the login service: registers its receivers and signs in from the stored token. */
        void init();

        default void onStart() {
            init();
        }

        default void createLogin() {
            init();
        }

        void onDestroy();

        void addListener(LoginDialogsActivity activity);

        /*
         * Lifecycle calls of the older activity base (com.fenlerel.LoginUtilsActivity). The login
         * keeps its dialogs with LoginDialogsActivity (addListener, removeListener,
         * notifyListener), so an activity of the older base has nothing to attach.
         */
        default void attachActivity(android.app.Activity activity, @Nullable Bundle savedInstanceState) {
        }

        default void attachActivity(android.app.Activity activity) {
        }

        default void detachActivity(android.app.Activity activity) {
        }

        default void onActivityStop(android.app.Activity activity) {
        }

        default void onStop() {
        }

        void removeListener(LoginDialogsActivity activity);

        default void unregisterListener(LoginDialogsActivity activity) {
            removeListener(activity);
        }

        void notifyListener(LoginDialogsActivity activity);

        void handleLoginIntent(LoginDialogsActivity activity, Intent intent);

        void onLoginResult(LoginDialogsActivity loginDialogsActivity, Bundle savedState);

        void saveState(Bundle outState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Must be paired with removeSessionListener. LifecycleLoginListener makes these calls on
         * lifecycle events.
         */
        void addSessionListener(SessionListener listener);

        void removeSessionListener(SessionListener listener);

        void addLoginListener(LoginListener listener);

        default void addListener(LoginListener listener) {
            addLoginListener(listener);
        }

        void removeLoginListener(LoginListener listener);

        /**
         * A component (activity, service) lends its BroadcastHelper while it lives: the login's
         * receivers of user changes and API errors are registered through one lent helper at a
         * time. Must be paired with unregisterBroadcast for the same helper.
         */
        void registerBroadcast(BroadcastHelper broadcastHelper);

        void unregisterBroadcast(BroadcastHelper broadcastHelper);

        /**
         * The old activity base (com.fenlerel.LoginUtilsActivity) lends its receiver helper here.
         * The login's receivers go through the BroadcastHelper lent with registerBroadcast, so
         * these register nothing.
         */
        default void registerReceivers(com.fenlerel.connect.BroadcastReceiverHelper helper) {
        }

        default void unregisterReceivers(com.fenlerel.connect.BroadcastReceiverHelper helper) {
        }

        void handlePushMessage(RemoteMessage remoteMessage, Context context);

        void onPushTokenChanged(String token, Context context);
}
