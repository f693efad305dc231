/*
 * Activity that starts account selection as soon as it is created and turns the outcome into its
 * activity result. It returns RESULT_OK with an "authorization_code" or "account" extra, or
 * RESULT_CANCELED on failure. Each callback dismisses the progress dialog if one was shown and
 * then finishes.
 */
package com.fenlerel.googlesignin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.anon.AnonUtils;
import app.core.credentials.AccountSelectionCallback;
import app.core.credentials.CredentialActivity;
import app.core2.BaseApplication;
import app.login.AccountFeatures;
import com.fenlerel.connect.client.utils.ProgressDialogHelper;

public class GoogleSignInActivity extends CredentialActivity implements AccountSelectionCallback {

    public ProgressDialogHelper signInHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity is passed in as the selection callback, so the outcome arrives through the
        // three callbacks below.
        selectAccount(this);

        // The progress dialog is created only on this branch, which is why every callback checks
        // signInHelper for null before dismissing it.
        if (AnonUtils.canReportDeviceData()) {
            AccountFeatures subscriptionResult = app.login.DataSyncTask.INSTANCE;
            subscriptionResult.isSignUpBlocked();

            signInHelper = new ProgressDialogHelper(this);
            signInHelper.show();
        }
    }

    @Override
    public void onAuthorizationCodeReceived(@NonNull String authorizationCode) {
        Intent intent = new Intent();
        intent.putExtra("authorization_code", authorizationCode);

        if (signInHelper != null)
            signInHelper.dismiss();

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAccountSelected(GoogleSignInAccount account, Activity activeActivity) {
        Intent intent = new Intent();
        // GoogleSignInAccount is Parcelable, so the selected account travels in the result intent
        // as an extra.
        intent.putExtra("account", account);

        if (signInHelper != null)
            signInHelper.dismiss();

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAccountSelectionFailed(String error) {
        if (signInHelper != null)
            signInHelper.dismiss();

        setResult(RESULT_CANCELED);
        finish();
    }
}
