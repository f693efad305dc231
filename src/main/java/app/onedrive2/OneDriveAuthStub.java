/*
 * An AuthBase tied to a OneDriveAccount whose methods do no real work: both session getters and
 * resolveName return null, and handle is empty.
 */
package app.onedrive2;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;

import sdk.core.AuthBase;
import sdk.core.Session;
import sdk.upload.UploadParams;
import sdk.conflict.ConflictInfo;
import sdk.util.TokenRefresher;

import java.util.Objects;

public class OneDriveAuthStub extends AuthBase {

    @NonNull
    public final OneDriveAccount account;

    public OneDriveAuthStub(@NonNull OneDriveAccount account) {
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
        // Only checks that the account field is non-null, throwing NullPointerException otherwise;
        // the name argument is ignored.
        Objects.requireNonNull(account);
        return null;
    }
}
