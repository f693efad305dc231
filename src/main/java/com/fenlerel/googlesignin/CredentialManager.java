/*
 * Wraps a GoogleApiClient bound to one activity, with the credentials API and, for api 2, Google
 * sign-in. It holds the callbacks that the host activity's requests set. requestCredential reads a
 * saved credential. When the status fails, resolveResult starts a resolution whose result returns
 * through the activity's onActivityResult under the same request code. The notify methods send
 * every outcome to whichever callback is current. apiClient is built only when Play Services are
 * available.
 */
package com.fenlerel.googlesignin;

import android.content.IntentSender;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import connect.login.ConnectConfig;
import com.fenlerel.prefs.PreferenceStore;

public final class CredentialManager implements GoogleApiClient.ConnectionCallbacks
{
    /**
     * Each request code tags a Play Services intent so that onActivityResult can tell which
     * request answered; the codes must stay distinct.
     */
    static final int REQUEST_CODE_HINT = 10000;
    static final int REQUEST_CODE_SAVE = 10001;
    static final int REQUEST_CODE_READ = 10002;
    static final int REQUEST_CODE_SIGN_IN = 10003;

    /**
     * Read once when the class loads, and used both as the ID-token audience and for the server
     * auth code.
     */
    private static final String serverClientId = ConnectConfig.getGoogleWebClientId();

    CredentialManager(FragmentActivity activity, int api, String accountName, boolean enableAutoManage)
    {
        // Must be set before isPlayServicesAvailable, which checks against this activity.
        this.activity = activity;
        // When Play Services are missing, apiClient stays null; each request entry point checks
        // availability before it uses the client.
        if (isPlayServicesAvailable())
        {
            final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
                                                              .addConnectionCallbacks(this);
            // api 2 also enables Google sign-in
            if (api == 2)
            {
                final GoogleSignInOptions.Builder googleSignInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestIdToken(serverClientId).requestServerAuthCode(serverClientId);
                if (accountName != null)
                    googleSignInOptionsBuilder.setAccountName(accountName);
                builder.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptionsBuilder.build());
            }
            builder.addApi(Auth.CREDENTIALS_API);
            if (enableAutoManage)
            {
                // With auto-manage on, the client connects and disconnects with the activity's
                // lifecycle.
                builder.enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener()
                {
                    @Override
                    public final void onConnectionFailed(ConnectionResult connectionResult)
                    {
                        new StringBuilder().append(connectionResult.getErrorMessage());
                    }
                });
            }
            apiClient = builder.build();
        }
    }

    public static String getSavedEmail()
    {
        // Returns the trimmed stored email, or an empty string when none was saved.
        return PreferenceStore.get("com.fenlerel.office.credential_data").getString("email", "").trim();
    }
    
    /**
     * These fields are shared with CredentialActivity and SaveCredentialCallback; each new request
     * replaces callback, so only the latest request gets outcomes.
     */
    FragmentActivity activity;
    GoogleApiClient apiClient;
    CredentialCallback callback;
    AccountSelectionListener accountCallback;

    @Override
    public final void onConnected(Bundle bundle)
    {
    }

    @Override
    public final void onConnectionSuspended(int i)
    {
    }

    final boolean isPlayServicesAvailable()
    {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    final boolean requestCredential(int prompt, final CredentialCallback callback)
    {
        final boolean result;
        if (!isPlayServicesAvailable())
        {
            if (callback != null)
            {
                callback.onCancelled();
            }
            // Returns true here even though nothing was requested, because the callback has
            // already been told onCancelled.
            result = true;
        }
        else
        {
            this.callback = callback;
            // request a credential
            CredentialRequest request = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setCredentialHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).setPrompt(prompt).build())
                    .build();

            boolean res;
            try
            {
                // Auto sign-in is turned off before each request.
                Auth.CredentialsApi.disableAutoSignIn(apiClient);
                Auth.CredentialsApi.request(apiClient, request).setResultCallback(new ResultCallback<CredentialRequestResult>()
                {
                    @Override
                    public void onResult(@NonNull CredentialRequestResult credentialRequestResult)
                    {
                        if (credentialRequestResult.getStatus().isSuccess())
                        {
                            // Successfully read the credential without any user interaction, this
                            // means that only a single credential could be returned.
                            notifyCredential(credentialRequestResult.getCredential());
                        }
                        else
                        {
                            // SIGN_IN_REQUIRED means no saved credential, so it falls back to the
                            // hint picker; any other status resolves as a read.
                            final Status status = credentialRequestResult.getStatus();
                            // no saved credential: resolve through the hint picker
                            if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED)
                                resolveResult(status, REQUEST_CODE_HINT);
                            else
                                resolveResult(status, REQUEST_CODE_READ);
                        }
                    }
                });
                res = true;
            }
            catch (Throwable e)
            {
                // When sending the request throws, the callback is not notified and the caller
                // receives false.
                res = false;
                e.printStackTrace();
            }
            result = res;
        }
        return result;
    }

    /**
     * With a resolution, the outcome returns through onActivityResult under the same request code.
     * Without one, or when it cannot be started, read and hint report onFailed, save reports onCancelled, and other codes report
     * nothing.
     */
    void resolveResult(Status status, int requestCode) {
        if (status.hasResolution()) {
            try {
                // On a successful start, nothing is notified now; the result arrives later in
                // CredentialActivity.onActivityResult.
                status.startResolutionForResult(activity, requestCode);
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.e("CredentialManager", "STATUS: Failed to send resolution.", e);
            }
        } else {
            Log.e("CredentialManager", "STATUS: Fail");
        }
        if (requestCode == REQUEST_CODE_READ || requestCode == REQUEST_CODE_HINT)
            notifyFailed();
        else
        if (requestCode == REQUEST_CODE_SAVE)
            notifyCancelled();
    }

    final void notifyCredential(Credential credential)
    {
        // Each notify method does nothing while no callback is set, and none of them clears the
        // callback afterwards.
        if (callback != null)
            callback.onCredentialReceived(credential);
    }

    final void notifySignedIn()
    {
        if (callback != null)
            callback.onSignedIn();
    }

    final void notifyCancelled()
    {
        if (callback != null)
            callback.onCancelled();
    }

    final void notifyFailed()
    {
        if (callback != null)
            callback.onFailed();
    }
}
