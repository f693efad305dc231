/*
 * Wraps an API token with an absolute expiry time. That time is computed once at construction as
 * the current clock plus the token's expires-in milliseconds. The other getters and setters
 * forward to the token. The checks compare the stored time with the clock, using a ten-minute
 * margin for "about to expire".
 */
package com.fenlerel.connect.client.connect;

import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.UserProfile;

public class ApiTokenAndExpiration {
    private ApiToken apiToken;

    private long expirationTime;

    public static final int DEFAULT_ABOUT_TO_EXPIRE_TIME = 600000; // 10 minutes

    public ApiTokenAndExpiration(ApiToken apiToken) {
        this.apiToken = apiToken;
        long expiresInMs = apiToken.getExpiresInMs();
        // A later setExpiresInMs call does not move this stored time.
        expirationTime = System.currentTimeMillis() + expiresInMs;
    }

    /**
     * Leaves the token null and the expiry at 0, which isExpired reports as expired.
     */
    public ApiTokenAndExpiration() {
    }

    public long computeAboutToExpireDelta() {
        // Example: an expiry of 1,000,000 ms with the clock at 300,000 gives 1,000,000 − 600,000 −
        // 300,000 = 100,000 ms until the margin; a negative result means the margin has already
        // passed.
        final long aboutToExpireTime = expirationTime - DEFAULT_ABOUT_TO_EXPIRE_TIME;
        final long currentTime = System.currentTimeMillis();
        return aboutToExpireTime - currentTime;
    }

    public ApiToken getApiToken() {
        return apiToken;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public long getExpiresInMs() {
        return apiToken.getExpiresInMs();
    }

    public UserProfile getProfile() {
        return apiToken.getProfile();
    }

    public String getToken() {
        return apiToken.getToken();
    }

    public boolean isAboutToExpire() {
        return expirationTime - System.currentTimeMillis() < DEFAULT_ABOUT_TO_EXPIRE_TIME;
    }

    public boolean isExpired() {
        return expirationTime < System.currentTimeMillis();
    }

    public boolean isVerified() {
        return apiToken.isVerified();
    }

    public void setExpiresInMs(long expiresInMs) {
        apiToken.setExpiresInMs(expiresInMs);
    }

    public void setProfile(UserProfile profile) {
        apiToken.setProfile(profile);
    }

    public void setToken(String token) {
        apiToken.setToken(token);
    }

    public void setVerified(boolean verified) {
        apiToken.setVerified(verified);
    }
}
