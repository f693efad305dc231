/*
 * Adapts a OneDriveAccount to the UploadConflictHandler contract. Both session getters return null
 * and handle does nothing, so the only effect is in resolveName, which records a name on the
 * account and returns null.
 */
package app.onedrive2;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;

import sdk.core.Session;
import sdk.core.UploadConflictHandler;
import sdk.upload.UploadParams;
import sdk.conflict.ConflictInfo;
import sdk.util.TokenRefresher;

public class OneDriveAccountAuth extends UploadConflictHandler {

    @NonNull
    public final OneDriveAccount account;

    public OneDriveAccountAuth(@NonNull OneDriveAccount account) {
        this.account = account;
    }

    @Override
    public Session getSession() throws ClientException {
        return null;
    }

    @Override
    public Session getCachedSession() {
        return null;
    }

    @Override
    public void handle(UploadParams uploadParams, ConflictInfo conflictInfo, Activity uiContext,
                       TokenRefresher refresher) {
    }

    @Override
    public Session resolveName(String name) throws ClientException {
        BaseAccount baseAccount = this.account;
        // Locking on the account makes the null check and the assignment one step, so concurrent
        // calls cannot both set the name. Any later call only reaches Debug.assertFailed and keeps
        // the first name.
        synchronized (baseAccount) {
            // the account name may only be set once
            if (baseAccount._name == null) {
                baseAccount._name = name;
            } else {
                Debug.assertFailed();
            }
        }
        return null;
    }
}
