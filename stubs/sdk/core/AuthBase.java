/* Stands in for a type of the OneDrive auth/session layer that the app's app.onedrive2 classes build on
 * (an outside library no registry serves). Own code written from those callers: only what they name. */
package sdk.core;

import android.app.Activity;

import com.onedrive.sdk.core.ClientException;

import sdk.conflict.ConflictInfo;
import sdk.upload.UploadParams;
import sdk.util.TokenRefresher;

/** The account side of a sign-in: its sessions, upload conflicts and the user's name. */
public abstract class AuthBase {
    public abstract Session getSession() throws ClientException;

    public abstract Session getCachedSession();

    public abstract void handle(UploadParams uploadParams, ConflictInfo conflictInfo, Activity uiContext,
                                TokenRefresher refresher);

    public abstract Session resolveName(String name) throws ClientException;
}
