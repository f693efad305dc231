/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google Play services,
 * not served here): what a Google sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps sign-in requests as plain fields; here DEFAULT_SIGN_IN requests nothing, while the Play
 * services one requests the user id and basic profile.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, null, null);

    public final boolean requestEmail;
    @Nullable public final String idTokenClientId;
    @Nullable public final String serverAuthCodeClientId;
    @Nullable public final String accountName;

    GoogleSignInOptions(boolean requestEmail, @Nullable String idTokenClientId, @Nullable String serverAuthCodeClientId, @Nullable String accountName) {
        this.requestEmail = requestEmail;
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.accountName = accountName;
    }

    public static final class Builder {
        private boolean requestEmail;
        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private String accountName;

        public Builder(@NonNull GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            accountName = options.accountName;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        /**
         * Play services rejects a second server client id that differs from one given earlier;
         * this stub accepts any id.
         */
        public Builder requestIdToken(@NonNull String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(@NonNull String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder setAccountName(@NonNull String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, idTokenClientId, serverAuthCodeClientId, accountName);
        }
    }
}
