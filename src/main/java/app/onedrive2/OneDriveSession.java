/*
 * A Session backed by Credentials. getToken returns the stored access token, and isExpired
 * compares the expiry time with the current time. refresh swaps in the credentials of a new
 * session taken from the AuthProvider, so later getToken calls return the new token.
 */
package app.onedrive2;

import auth.Credentials;
import sdk.core.Session;
import app.logging.Logger2;
import sdk.util.TokenRefresher;

import java.util.Date;
import java.util.Objects;

public class OneDriveSession implements Session {

    public final AuthProvider provider;
    public Credentials credentials;
    public final TokenRefresher tokenRefresher;

    public OneDriveSession(AuthProvider oAuth, Credentials credentials, TokenRefresher tokenRefresher) {
        this.provider = oAuth;
        this.credentials = credentials;
        this.tokenRefresher = tokenRefresher;
    }

    @Override
    public String getToken() {
        return credentials.accessToken;
    }

    @Override
    public String getBaseUrl() {
        return "https://api.onedrive.com/v1.0";
    }

    @Override
    public boolean isExpired() {
        Credentials current = credentials;
        // Credentials without an expiry date count as expired
        return current.expiresAt == null ? true : new Date().after(current.expiresAt);
    }

    @Override
    public void refresh() {
        // Throws when the session was built without a TokenRefresher, although the refresher
        // itself is never called here.
        Objects.requireNonNull(tokenRefresher);
        // The provider's session must be a OneDriveSession or the cast throws ClassCastException.
        OneDriveSession freshSession = (OneDriveSession) provider.getSession();
        credentials = freshSession.credentials;
    }
}
