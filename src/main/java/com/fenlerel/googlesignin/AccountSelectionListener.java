/*
 * Receives the Google account picked in sign-in, or a failure; every failure in the shown code
 * carries a null message.
 */
package com.fenlerel.googlesignin;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface AccountSelectionListener
{
    void onAccountSelected(GoogleSignInAccount account, Activity activity);
    void onAccountSelectionFailed(String errorMessage);
}
