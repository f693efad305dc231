/*
 * An activity that serves credential requests by delegating to a CredentialManager created in
 * onCreate from intent extras. Each request first checks for Play Services. If they are missing,
 * the request ends at once with a cancel or failure. Otherwise the request stores its callback on
 * the manager and starts a Play Services screen under one of the manager's request codes.
 * onActivityResult sends each result by request code to the manager's notify methods or to the
 * account listener. The requests must come after onCreate, because manager is null until then.
 */
package com.fenlerel.googlesignin;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.fenlerel.RequestPermissionActivity;

public class CredentialActivity extends RequestPermissionActivity implements CredentialHost
{
    /**
     * Created in onCreate with this activity as its host, so intents started through
     * manager.activity return to onActivityResult here.
     */
    private CredentialManager manager;

    @Override
    public final void requestHint(int credentialPickerPrompt, CredentialCallback callback)
    {
        if (!manager.isPlayServicesAvailable())
        {
            if (callback != null)
                callback.onCancelled();
        }
        else
        {
            // The callback is stored so that the REQUEST_CODE_HINT result can reach it through
            // notifyCredential or notifyCancelled.
            manager.callback = callback;
            final HintRequest request = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).setPrompt(credentialPickerPrompt).build())
                    .setEmailAddressIdentifierSupported(true)
                    .build();
            try
            {
                final PendingIntent hintPickerIntent = Auth.CredentialsApi.getHintPickerIntent(manager.apiClient, request);
                manager.activity.startIntentSenderForResult(hintPickerIntent.getIntentSender(), CredentialManager.REQUEST_CODE_HINT, null, 0, 0, 0);
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.e("CredentialManager", "Could not start hint picker Intent", e);
            }
        }
    }

    @Override
    public final void selectAccount(AccountSelectionListener accountSelectionListener)
    {
        if (!manager.isPlayServicesAvailable())
        {
            if (accountSelectionListener != null)
                accountSelectionListener.onAccountSelectionFailed(null);
        }
        else
        {
            manager.accountCallback = accountSelectionListener;
            // The listener is stored before this check, so even the failure path goes through
            // manager.accountCallback.
            if (manager.activity == null)
            {
                if (manager.accountCallback != null)
                    manager.accountCallback.onAccountSelectionFailed(null);
            }
            else
            {
                final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(manager.apiClient);
                // The outcome returns under REQUEST_CODE_SIGN_IN and is handled in
                // onActivityResult.
                manager.activity.startActivityForResult(signInIntent, CredentialManager.REQUEST_CODE_SIGN_IN);
            }
        }
    }

    @Override
    public final void saveCredential(String email, String password, CredentialCallback callback)
    {
        if (!manager.isPlayServicesAvailable())
        {
            if (callback != null)
                callback.onCancelled();
        }
        else
        {
            manager.callback = callback;
            final Credential credential = new Credential.Builder(email).setPassword(password).build();
            // When the client is not connected, nothing is saved and the stored callback is not
            // called.
            if (manager.apiClient.isConnected())
            {
                try
                {
                    // SaveCredentialCallback reports success as signed in; otherwise it resolves
                    // the status under REQUEST_CODE_SAVE.
                    Auth.CredentialsApi.save(manager.apiClient, credential).setResultCallback(new SaveCredentialCallback(manager));
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean requestCredential(int credentialPickerPrompt, CredentialCallback callback)
    {
        return manager.requestCredential(credentialPickerPrompt, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each request code maps to one kind of request; for example, a cancelled hint reports
        // onCancelled, while a cancelled read resolution reports onFailed.
        switch (requestCode)
        {
            case CredentialManager.REQUEST_CODE_HINT:
                if (resultCode == RESULT_OK)
                    manager.notifyCredential((Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential"));
                else
                    manager.notifyCancelled();
                break;
            // This arrives after a failed save was resolved by the user; RESULT_OK counts as
            // signed in.
            case CredentialManager.REQUEST_CODE_SAVE:
                if (resultCode == RESULT_OK)
                {
                    manager.notifySignedIn();
                    break;
                }
                manager.notifyCancelled();
                break;
            // This arrives after a read failure other than SIGN_IN_REQUIRED was resolved.
            case CredentialManager.REQUEST_CODE_READ:
                if (resultCode == RESULT_OK)
                {
                    manager.notifyCredential((Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential"));
                    break;
                }
                manager.notifyFailed();
                break;
            case CredentialManager.REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK)
                {
                    final GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (signInResult.isSuccess())
                    {
                        final GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
                        if (signInAccount != null && manager.accountCallback != null)
                        {
                            manager.accountCallback.onAccountSelected(signInAccount, manager.activity);
                            // The listener is cleared after each delivery so that a later sign-in
                            // result cannot call it a second time.
                            manager.accountCallback = null;
                        }
                    }
                    else if (manager.accountCallback != null)
                    {
                        manager.accountCallback.onAccountSelectionFailed(null);
                        manager.accountCallback = null;
                    }
                    // forget the chosen account so the next sign-in shows the picker again
                    if (manager.apiClient.isConnected())
                        manager.apiClient.clearDefaultAccountAndReconnect();
                }
                else if (manager.accountCallback != null)
                {
                    manager.accountCallback.onAccountSelectionFailed(null);
                    manager.accountCallback = null;
                }
                break;
            default:
                break;
        }
        // Every result is also passed on, so the base activity still sees the request codes it
        // owns.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The extra "api" defaults to 2, which adds Google sign-in; "accountName" may be absent
        // and then no account is preset; auto-manage defaults to on.
        manager = new CredentialManager(this, intent.getIntExtra("api", 2), intent.getStringExtra("accountName"), intent.getBooleanExtra("enableAutoManage", true));
    }
}
