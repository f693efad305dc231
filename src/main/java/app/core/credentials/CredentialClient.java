/*
 * Requests a stored credential or a sign-in hint, saves a nickname and email pair, and starts
 * account selection, each reporting back through a callback.
 */
package app.core.credentials;

public interface CredentialClient {

    boolean requestCredential(int requestCode, CredentialCallback callback);

    void requestHint(int requestCode, CredentialCallback callback, int requestCode2);

    void save(String nickname, String email, CredentialCallback callback);

    void selectAccount(AccountSelectionCallback callback);
}
