/*
 * Stand-in for com.facebook.AccessToken (Facebook SDK, not in this build). No Facebook sign-in can
 * happen here, so there is never a current token.
 */
package com.facebook;

import androidx.annotation.Nullable;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Nullable
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
