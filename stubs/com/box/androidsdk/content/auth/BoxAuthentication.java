/*
 * Passes sign-in, failure and logout events to every registered listener and keeps each user's
 * tokens as a Java-serialized, Base64-encoded map in the "box_auth" preferences; this stub has no
 * token refresh of its own.
 */
package com.box.androidsdk.content.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.box.androidsdk.content.models.BoxUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Box Android Content SDK: the sign-in events and the stored tokens. Sign-in
 * results reach every listener (each session takes those of its user); the tokens are kept by
 * AuthStorage in the preferences of the Context the session was made with.
 */
public class BoxAuthentication {

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    /**
     * The tokens of one signed-in user.
     */
    public static class BoxAuthenticationInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String accessToken;
        private String refreshToken;
        private BoxUser user;

        public String accessToken() {
            return accessToken;
        }

        public String refreshToken() {
            return refreshToken;
        }

        public BoxUser getUser() {
            return user;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setUser(BoxUser user) {
            this.user = user;
        }
    }

    /**
     * Keeps the users' tokens and the last signed-in user in the Context's preferences.
     */
    public static class AuthStorage {
        static final String PREFS = "box_auth";
        static final String KEY_MAP = "auth_info_map";
        static final String KEY_LAST = "last_user";

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS, 0);
        }

        public void storeAuthInfoMap(Map<String, BoxAuthenticationInfo> map, Context context) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new HashMap<>(map));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            prefs(context).edit().putString(KEY_MAP, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        }

        public void clearAuthInfoMap(Context context) {
            prefs(context).edit().remove(KEY_MAP).apply();
        }

        public void storeLastAuthenticatedUserId(String id, Context context) {
            prefs(context).edit().putString(KEY_LAST, id).apply();
        }

        public String getLastAuthentictedUserId(Context context) {
            return prefs(context).getString(KEY_LAST, null);
        }

        @SuppressWarnings("unchecked")
        public ConcurrentHashMap<String, BoxAuthenticationInfo> loadAuthInfoMap(Context context) {
            ConcurrentHashMap<String, BoxAuthenticationInfo> map = new ConcurrentHashMap<>();
            String s = prefs(context).getString(KEY_MAP, null);
            if (s == null)
                return map;
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)))) {
                map.putAll((Map<String, BoxAuthenticationInfo>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                clearAuthInfoMap(context);
            }
            return map;
        }
    }

    private static final BoxAuthentication INSTANCE = new BoxAuthentication();

    private final CopyOnWriteArrayList<AuthListener> listeners = new CopyOnWriteArrayList<>();
    private AuthStorage authStorage = new AuthStorage();

    public static BoxAuthentication getInstance() {
        return INSTANCE;
    }

    public void addListener(AuthListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(AuthListener listener) {
        listeners.remove(listener);
    }

    public AuthStorage getAuthStorage() {
        return authStorage;
    }

    public void setAuthStorage(AuthStorage storage) {
        authStorage = storage;
    }

    /**
     * A sign-in that ended with info.
     */
    public void onAuthenticated(BoxAuthenticationInfo info, Context context) {
        // The context is ignored and nothing is stored here, unlike the SDK, which saves the
        // tokens and the last user before it tells the listeners; in this stub
        // BoxSession.onAuthCreated does that saving.
        for (AuthListener l : listeners)
            l.onAuthCreated(info);
    }

    public void onAuthenticationFailure(BoxAuthenticationInfo info, Exception ex) {
        for (AuthListener l : listeners)
            l.onAuthFailure(info, ex);
    }

    void onLoggedOut(BoxAuthenticationInfo info, Exception ex) {
        for (AuthListener l : listeners)
            l.onLoggedOut(info, ex);
    }
}
