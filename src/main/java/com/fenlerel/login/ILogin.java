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
import connect.login.BooleanFlag;
import app.login.ActionCallback;
import app.login.LoginAccount;
import app.login.LoginDialogsActivity;
import app.login.LoginResult2;
import app.login.SettingsStore;
import app.login.VoidCallback;
import files.FileService;
import groups.GroupService;

import java.util.Set;

/**
 * Login service contract. LifecycleLoginListener reaches it through
 * BaseApplication.getLoginService().
 */
public interface ILogin {

        Dialog createLoginDialog(boolean forceShow, int reason, boolean isFullscreen);

        Dialog createSignInDialog(boolean placeSubscription, boolean offerTrial, @Nullable String forcedUserRequest, int titleId, boolean isFullscreen);

        Dialog createConfirmDialog(boolean confirmTrial, boolean confirmBuy, boolean fullScreen);

        Dialog createDialog(boolean placeSubscription, boolean offerTrial,
                            @Nullable String forcedUserRequest, int titleId, VoidCallback callback, boolean enableCount);

        /**
         * Selects which dialogs dismissDialogs closes.
         */
        enum DismissDialogs {
            ALL, LOGIN
        }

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

        enum LoginRedirectType {
            MYACCOUNT, DASHBOARD
        }

        /**
         * MarkerListener, ActionMarker, ActionHandler and ProfileHolder declare no methods and act
         * only as types in the signatures below.
         */
        interface MarkerListener {
        }

        interface ActionMarker {
        }

        interface ActionHandler {

        }

        interface ProfileHolder {

        }

        void startSignIn(String email, Context context);

        boolean isRestoredLogin();

        void restoreState(Bundle savedInstanceState);

        void checkSubscription(boolean account, boolean color, boolean premium, BooleanFlag flag);

        /**
         * Both methods accept a null runnable.
         */
        boolean runIfSignedIn(@Nullable final Runnable r);

        void runWhenLoggedIn(@Nullable final Runnable r);

        void removeListener(LoginDialogsActivity listener);

        void handleLoginIntent(LoginDialogsActivity activity, Intent intent);


        void notifyListener(LoginDialogsActivity listener);

        void addListener(LoginDialogsActivity listener);

        void fetchProfile(final String email, LoginCallbacks.SuccessListener callback);

        void requestByEmail(@NonNull String email, @NonNull LoginCallbacks.SuccessListener callback);

        LoginAccount getProfile();

        GroupService getApiClient();

        void clearSession();

        void signOut();

        void refreshAccount();

        boolean hasFeature(String name);

        boolean isSignedIn();

        /**
         * Email, password and marker listener must be non-null. The name may be null.
         */
        void registerAccount(@NonNull String email, @NonNull String password, @NonNull MarkerListener markerListener, @Nullable String name);

        String getUserId();

        @Nullable
        String getUserName();

        /**
         * The captcha response may be null, while email and password may not.
         */
        void loginWithPassword(@NonNull String email, @NonNull String password, @Nullable String gRecaptchaResponse);

        String getLocale();

        void setAutoLogin(boolean value);

        void unregisterListener(LoginDialogsActivity listener);

        ActionMarker getLoginInfo();

        @Nullable
        ProfileHolder getProfileHolder();

        void attachView(LoginResult2 loginResultActivity);

        boolean isPendingLogin();

        void handlePushMessage(RemoteMessage remoteMessage, Context context);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Both tokens may be null.
         */
        @Nullable
        String getSessionToken();

        @Nullable
        String getRefreshToken();

        void onLoginResult(LoginDialogsActivity loginDialogsActivity, Bundle data);

        void setSyncTime(long timestamp, boolean delayed);

        /**
         * Must be paired with removeSessionListener. LifecycleLoginListener makes these calls on
         * lifecycle events.
         */
        void addSessionListener(SessionListener listener);

        /**
         * Must be paired with unregisterBroadcast for the same helper.
         */
        void registerBroadcast(BroadcastHelper broadcastHelper);

        void removeSessionListener(SessionListener listener);

        void unregisterBroadcast(BroadcastHelper broadcastHelper);

        void redirectTo(Context context, LoginRedirectType type, ActionCallback callback);

        void dismissDialogs(DismissDialogs l);

        boolean isLoggedIn();

        @Nullable
        LoginCallbacks getCallbackInfo();

        int getAccountState();

        FileService getSettings();

        void setEnabled(boolean value);

        boolean isAvailable();

        String getDisplayName();

        @Nullable
        String getAvatarUrl();

        @Nullable
        Drawable getIconDrawable(int size);

        @Nullable
        PlatformsInfo getPlatformsInfo();

        SettingsStore getSubscription();

        FileService getLocalStore();

        GroupService getStorage();

        ProfileApi getAccount();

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

}
