/*
 * Passes directory and offline-file change events for the signed-in cloud account into the local
 * caches. Every event method first requires OfflineFiles.isChatSupported() and a signed-in login,
 * and events that carry a FileId also need the id's account to equal the login's user name;
 * otherwise they do nothing. Where a Uri is needed, the id is first resolved to a full id through
 * the login's local store. The BaseAccount found for the user's root Uri then reloads or drops its
 * cached entries. One shared instance is created when the class loads and is returned by get().
 */
package com.fenlerel.libfilemng;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import app.about.OfflineFiles;
import app.cloud.listing.CloudUris;
import app.backup.DirChangeListener;
import app.backup.FileOps;
import app.navdrawer.DriveSpaceCache;
import app.connect.api.ApiCall;
import app.core2.BaseApplication;

public class FilesystemManager implements DirChangeListener {
    private static final FilesystemManager INST = new FilesystemManager();

    public static FilesystemManager get() {
        return INST;
    }

    @Override
    public void invalidateSpaceCache(String accountName) {
        DriveSpaceCache.invalidate(accountName);
    }

    @Override
    public void updateAvailableOffline(@NonNull FileId id) {
        ILogin login = BaseApplication.getLoginService();
        // The account check keeps events for any other account from touching the signed-in user's
        // caches.
        if (OfflineFiles.isChatSupported() && login.isSignedIn() && login.getUserName().equals(id.getAccount())) {
            FileId fullId = getFullId(id);
            // A failed lookup in the local store ends the update quietly, leaving the offline copy
            // as it was.
            if (fullId == null)
                return;

            Uri source = CloudUris.toUri(fullId);

            FileOps.accountBridge.updateAvailableOffline(source, fullId.getKey());
        }
    }

    @Override
    public void deleteAvailableOffline(@NonNull FileId id) {
        ILogin login = BaseApplication.getLoginService();
        if (OfflineFiles.isChatSupported() && login.isSignedIn() && login.getUserName().equals(id.getAccount())) {
            // Removal is keyed only by id.getKey(); the account cache entry under the same key is
            // deleted next, so both stores drop the file.
            FileOps.accountBridge.removeFileAvailableOffline(null, -1, id.getKey());
            BaseAccount account = OfflineFiles.findAccount(CloudUris.buildRootUri(login.getUserName()));
            if (account != null)
                account.deleteEntryFromCache(id.getKey());
        }
    }

    @Override
    public void reloadDir(@NonNull FileId id) {
        ILogin login = BaseApplication.getLoginService();
        if (!OfflineFiles.isChatSupported() || !login.isSignedIn() || !login.getUserName().equals(id.getAccount()))
            return;

        Uri root = CloudUris.buildRootUri(login.getUserName());

        // The id is resolved after the root Uri is built; if that fails, neither Uri is used and
        // no reload happens.
        FileId fullId = getFullId(id);
        if (fullId == null)
            return;

        Uri file = CloudUris.toUri(fullId);

        BaseAccount account = OfflineFiles.findAccount(root);
        if (account != null)
            account.reloadFilesystemCache(file, false);
    }

    /**
     * Takes no id, so there is no account match; it always reloads the signed-in user's root.
     */
    public void reloadRoot() {
        ILogin login = BaseApplication.getLoginService();
        if (!OfflineFiles.isChatSupported() || !login.isSignedIn())
            return;

        Uri root = CloudUris.buildRootUri(login.getUserName());

        BaseAccount account = OfflineFiles.findAccount(root);
        if (account != null)
            account.reloadFilesystemCache(root, true);
    }

    @Override
    public void removeDir(@NonNull FileId id) {
        ILogin login = BaseApplication.getLoginService();
        if (!OfflineFiles.isChatSupported() || !login.isSignedIn() || !login.getUserName().equals(id.getAccount()))
            return;

        Uri root = CloudUris.buildRootUri(login.getUserName());

        BaseAccount account = OfflineFiles.findAccount(root);
        if (account != null)
            account.removeFolderFromCacheById(id.getKey());
    }

    @Nullable
    private FileId getFullId(@NonNull FileId id) {
        FileId fullId;
        try {
            ILogin login = BaseApplication.getLoginService();
            // The local-store result is cast to ApiCall and its result to FileId. Any Throwable,
            // including a failed cast, becomes null, and every caller treats null as "skip".
            fullId = (FileId) ((ApiCall) login.getLocalStore().fileResult(id)).getResult();
        } catch (Throwable e) {
            return null;
        }
        return fullId;
    }
}
