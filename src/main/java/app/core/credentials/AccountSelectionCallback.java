/*
 * Receives an account picker's outcome: the chosen Google account with its activity, a failure
 * reason, or an authorization code.
 */
package app.core.credentials;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface AccountSelectionCallback {
    void onAccountSelected(GoogleSignInAccount account, Activity activity);

    void onAccountSelectionFailed(String reason);

    void onAuthorizationCodeReceived(@NonNull String code);
}
