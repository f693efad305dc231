/*
 * Stand-in for com.facebook.login.LoginManager (Facebook SDK, not in this build). There is no
 * Facebook app or web login here: a log-in attempt ends at once with FacebookException
 * "Facebook login is not available" through the registered callback.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        this.callback = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> cb = callback;
        if (cb != null) {
            cb.onError(new FacebookException("Facebook login is not available"));
        }
    }

    public void logOut() {
    }
}
