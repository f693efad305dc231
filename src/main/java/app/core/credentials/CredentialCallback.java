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

    /** The hint picker was closed without a choice: the form stays for typing. */
    default void onHintCanceled() {
    }

    /** No hint picker can be shown (no Google services) or it failed: the form stays for typing. */
    default void onHintFailed() {
    }
}
