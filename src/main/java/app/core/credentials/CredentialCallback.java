package app.core.credentials;

import com.google.android.gms.auth.api.credentials.Credential;

/**
 * Save results use their own methods, separate from request outcomes.
 */
public interface CredentialCallback {
    void onCancelled();

    void onCredentialReceived(Credential credential);

    void onFailed();

    void onSaveFailed();

    void onSaved();
}
