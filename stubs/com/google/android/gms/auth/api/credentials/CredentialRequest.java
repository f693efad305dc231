/* Stand-in for com.google.android.gms.auth.api.credentials.CredentialRequest (Google Play services, not served here). */
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {
    public final boolean passwordLoginSupported;
    public final CredentialPickerConfig hintPickerConfig;

    CredentialRequest(boolean passwordLoginSupported, CredentialPickerConfig hintPickerConfig) {
        this.passwordLoginSupported = passwordLoginSupported;
        this.hintPickerConfig = hintPickerConfig;
    }

    public static class Builder {
        private boolean passwordLoginSupported;
        private CredentialPickerConfig hintPickerConfig;

        public Builder setPasswordLoginSupported(boolean supported) {
            this.passwordLoginSupported = supported;
            return this;
        }

        public Builder setCredentialHintPickerConfig(CredentialPickerConfig config) {
            this.hintPickerConfig = config;
            return this;
        }

        /**
         * Checks nothing: a request with password login off and no account types still builds,
         * where the real builder throws IllegalStateException because no sign-in method is given.
         */
        public CredentialRequest build() {
            return new CredentialRequest(passwordLoginSupported, hintPickerConfig);
        }
    }
}
