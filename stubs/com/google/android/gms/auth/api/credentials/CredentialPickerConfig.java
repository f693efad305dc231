/* Stand-in for com.google.android.gms.auth.api.credentials.CredentialPickerConfig (Google Play services, not served here). */
package com.google.android.gms.auth.api.credentials;

/**
 * Only holds the picker settings; no picker ever reads them here, since the stub CredentialsClient
 * throws from getHintPickerIntent.
 */
public class CredentialPickerConfig {
    public final boolean showCancelButton;
    public final int prompt;

    CredentialPickerConfig(boolean showCancelButton, int prompt) {
        this.showCancelButton = showCancelButton;
        this.prompt = prompt;
    }

    public static class Builder {
        private boolean showCancelButton = true;
        private int prompt;

        public Builder setShowCancelButton(boolean show) {
            this.showCancelButton = show;
            return this;
        }

        public Builder setPrompt(int prompt) {
            this.prompt = prompt;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showCancelButton, prompt);
        }
    }
}
