/* Stand-in for com.google.android.gms.auth.api.credentials.CredentialsOptions (Google Play services, not served here). */
package com.google.android.gms.auth.api.credentials;

/**
 * The save-dialog flag is stored but has no effect, because the stub client fails every save.
 */
public class CredentialsOptions {
    public static final CredentialsOptions DEFAULT = new CredentialsOptions(false);

    public final boolean forceEnableSaveDialog;

    CredentialsOptions(boolean forceEnableSaveDialog) {
        this.forceEnableSaveDialog = forceEnableSaveDialog;
    }

    public static class Builder {
        private boolean forceEnableSaveDialog;

        public Builder forceEnableSaveDialog() {
            forceEnableSaveDialog = true;
            return this;
        }

        public CredentialsOptions build() {
            return new CredentialsOptions(forceEnableSaveDialog);
        }
    }
}
