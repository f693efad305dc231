/*
 * Listens to every sign-in event, takes those of its own user (any user while userId is null) and
 * forwards them to its one session listener, saving or removing the tokens in the stored map
 * itself.
 */
package com.box.androidsdk.content.models;

import android.content.Context;
import android.content.Intent;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.OAuthActivity;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the Box Android Content SDK: one user's session. It takes the sign-in results of
 * its user (or, before it has one, the next sign-in), keeps the tokens through the
 * BoxAuthentication storage in its Context's preferences, and passes the events on to its
 * session listener.
 */
public class BoxSession implements BoxAuthentication.AuthListener, Serializable {
    private static final long serialVersionUID = 1L;

    private transient Context context;
    private String userId;
    private final String clientId;
    private final String clientSecret;
    private final String redirectUrl;
    private String accountEmail;
    private BoxAuthentication.BoxAuthenticationInfo authInfo;
    private transient BoxAuthentication.AuthListener sessionAuthListener;

    public BoxSession(Context context, String userId, String clientId, String clientSecret, String redirectUrl) {
        this.context = context;
        this.userId = userId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUrl = redirectUrl;
        if (userId != null && context != null)
            authInfo = BoxAuthentication.getInstance().getAuthStorage().loadAuthInfoMap(context).get(userId);
        setupSession();
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }

    public BoxUser getUser() {
        return authInfo != null ? authInfo.getUser() : null;
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return authInfo;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setBoxAccountEmail(String email) {
        accountEmail = email;
    }

    public String getBoxAccountEmail() {
        return accountEmail;
    }

    public File getCacheDir() {
        return new File(context.getCacheDir(), "box");
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        sessionAuthListener = listener;
    }

    protected void setupSession() {
        BoxAuthentication.getInstance().addListener(this);
    }

    /**
     * A signed-in session reports itself refreshed; one without a sign-in opens the sign-in UI.
     */
    public void authenticate(Context ctx) {
        BoxAuthentication.BoxAuthenticationInfo info = authInfo;
        if (info != null && info.accessToken() != null) {
            BoxAuthentication.AuthListener l = sessionAuthListener;
            if (l != null)
                l.onRefreshed(info);
        } else {
            startAuthenticationUI();
        }
    }

    /**
     * Opens the SDK's sign-in screen (OAuthActivity) for this session.
     */
    protected void startAuthenticationUI() {
        Intent intent = OAuthActivity.createOAuthActivityIntent(context, this, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Drops the user's tokens.
     */
    public void logout() {
        // Drops the tokens only from memory and the local map, without asking Box to revoke them
        // as the SDK's logout does.
        BoxAuthentication.BoxAuthenticationInfo old = authInfo;
        authInfo = null;
        if (userId != null && context != null) {
            BoxAuthentication.AuthStorage storage = BoxAuthentication.getInstance().getAuthStorage();
            Map<String, BoxAuthentication.BoxAuthenticationInfo> map = storage.loadAuthInfoMap(context);
            map.remove(userId);
            storage.storeAuthInfoMap(map, context);
        }
        BoxAuthentication.AuthListener l = sessionAuthListener;
        if (l != null)
            l.onLoggedOut(old, null);
    }

    private boolean isMine(BoxAuthentication.BoxAuthenticationInfo info) {
        String id = info != null && info.getUser() != null ? info.getUser().getId() : null;
        return userId == null || userId.equals(id);
    }

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        if (!isMine(info) || info.getUser() == null)
            return;
        userId = info.getUser().getId();
        authInfo = info;
        // The session saves the tokens and the last user itself here, work the SDK leaves to
        // BoxAuthentication.
        if (context != null) {
            BoxAuthentication.AuthStorage storage = BoxAuthentication.getInstance().getAuthStorage();
            Map<String, BoxAuthentication.BoxAuthenticationInfo> map = storage.loadAuthInfoMap(context);
            map.put(userId, info);
            storage.storeAuthInfoMap(map, context);
            storage.storeLastAuthenticatedUserId(userId, context);
        }
        BoxAuthentication.AuthListener l = sessionAuthListener;
        if (l != null)
            l.onAuthCreated(info);
    }

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
        if (!isMine(info))
            return;
        BoxAuthentication.AuthListener l = sessionAuthListener;
        if (l != null)
            l.onRefreshed(info);
    }

    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        if (info != null && !isMine(info))
            return;
        BoxAuthentication.AuthListener l = sessionAuthListener;
        if (l != null)
            l.onAuthFailure(info, ex);
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        if (info != null && !isMine(info))
            return;
        BoxAuthentication.AuthListener l = sessionAuthListener;
        if (l != null)
            l.onLoggedOut(info, ex);
    }
}
