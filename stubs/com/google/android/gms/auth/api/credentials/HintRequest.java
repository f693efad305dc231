/* Stand-in for com.google.android.gms.auth.api.credentials.HintRequest (Google Play services, not served here). */
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    public final CredentialPickerConfig hintPickerConfig;
    public final boolean emailAddressIdentifierSupported;
    public final boolean phoneNumberIdentifierSupported;

    HintRequest(CredentialPickerConfig config, boolean email, boolean phone) {
        this.hintPickerConfig = config;
        this.emailAddressIdentifierSupported = email;
        this.phoneNumberIdentifierSupported = phone;
    }

    public static class Builder {
        private CredentialPickerConfig config;
        private boolean email;
        private boolean phone;

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            this.config = config;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            this.email = supported;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            this.phone = supported;
            return this;
        }

        /**
         * Checks nothing: a hint request that supports neither e-mail nor phone still builds,
         * where the real builder throws IllegalStateException.
         */
        public HintRequest build() {
            return new HintRequest(config, email, phone);
        }
    }
}
