/*
 * Static helpers that take an ILogin and return fixed results: getters give null or false, dialog
 * builders give null, and actions do nothing. runWhenLoggedIn is the only method with an effect,
 * posting its runnable to the main handler. None of them reads the login argument.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.fenlerel.login.ILogin;

import app.core2.BaseApplication;
import connect.login.BooleanFlag;

public final class LoginHelper {

    // posts the runnable on the main thread; a null runnable counts as done
    public static boolean runWhenLoggedIn(@Nullable ILogin login, Runnable r) {
        // The login argument is not read, so the runnable is posted even when login is null or
        // nobody is signed in; the boolean returned is Handler.post's result.
        return r == null || BaseApplication.mainHandler.post(r);
    }

    /**
     * Because login is never dereferenced here or in the helpers below, passing null does not
     * fail.
     */
    public static String getUserId(ILogin login) {
        return null;
    }

    @Nullable
    public static String getRefreshToken(ILogin login) {
        return null;
    }

    public static LoginAccount getProfile(ILogin login) {
        return null;
    }

    public static boolean isAvailable(ILogin login) {
        return false;
    }

    public static boolean isPendingLogin(ILogin login) {
        return false;
    }

    public static void signOut(ILogin login) {
    }

    public static void handlePushMessage(ILogin login, RemoteMessage msg, Context ctx) {
    }

    public static void onNewPushToken(ILogin login, String token, Context ctx) {
    }

    public static void setAutoLogin(ILogin login, boolean autoLogin) {
    }

    public static void setEnabled(ILogin login, boolean b) {
    }

    public static void registerMarker(@NonNull ILogin login, @NonNull String s, @NonNull String s2, @Nullable ILogin.MarkerListener markerListener, String s5) {
    }

    public static void checkSubscription(ILogin login, boolean z, boolean z2, boolean z3, BooleanFlag booleanFlag) {
    }

    /**
     * This, createSignInDialog and createConfirmationDialog return null for any arguments, so a
     * caller must check the result before showing it.
     */
    public static Dialog createDialog(ILogin login, boolean placeSubscription, @Nullable boolean isMandatory, String openOnLoginKey, int reason, VoidCallback callback, boolean isFullscreen) {
        return null;
    }

    public static Dialog createSignInDialog(ILogin login, boolean placeSubscription, @Nullable boolean isMandatory, String openOnLoginKey, int reason, boolean isFullscreen) {
        return null;
    }

    public static Dialog createConfirmationDialog(ILogin login, boolean z, boolean z2, boolean z3) {
        return null;
    }
}
