/*
 * Handles the outcome of a credential save. On success it reports onSignedIn through the manager.
 * Any other status goes to resolveResult under REQUEST_CODE_SAVE; its resolution outcome comes
 * back to CredentialActivity. If no resolution can start, it reports onCancelled.
 */
package com.fenlerel.googlesignin;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class SaveCredentialCallback implements ResultCallback<Result>
{
    final CredentialManager manager;

    SaveCredentialCallback(CredentialManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onResult(@NonNull Result result)
    {
        final Status status = result.getStatus();
        if (status.isSuccess())
        {
            // Successfully saved a credential. Notify signed in.
            manager.notifySignedIn();
        }
        else
        {
            manager.resolveResult(status, CredentialManager.REQUEST_CODE_SAVE);
        }
    }
}
