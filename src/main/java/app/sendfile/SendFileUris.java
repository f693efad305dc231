package app.sendfile;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.files.FileId;

import app.cloud.listing.CloudUris;

/**
 * Uris of drive files that are sent to other apps.
 */
public final class SendFileUris {

    private SendFileUris() {
    }

    /**
     * The drive uri of the file fileId under the name name (right under the account root when the
     * id has no parent). Another app opens it through the entry provider, which downloads the file
     * to the cache.
     */
    @NonNull
    public static Uri cacheFile(@NonNull FileId fileId, String name) {
        FileId parent = fileId.getParent() != null ? fileId.getParent() : FileId.root(fileId.getAccount());
        return CloudUris.toUri(new FileId(fileId.getAccount(), fileId.getKey(), parent, name));
    }
}
