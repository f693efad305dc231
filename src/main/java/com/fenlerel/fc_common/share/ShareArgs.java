/*
 * Captures what a share action needs about one file, plus the caller's count of further entries.
 * The vault flag is worked out once from the entry's URI. A null name is reported through
 * Debug.checkFatal, with the URI passed along.
 */
package com.fenlerel.fc_common.share;

import androidx.annotation.NonNull;

import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;

import app.accounts.files.FileEntry;
import app.vault.crypto.VaultState;

import java.io.Serializable;

/**
 * Serializable copy of a FileEntry's sharing fields, taken once at construction. Later changes to
 * the entry are not reflected.
 */
public final class ShareArgs implements Serializable {

    public final UriHolder entry;
    public final String name;
    public final String ext;
    public final long size;
    public final String mimeType;
    public final boolean isDir;
    public final boolean vault;
    /**
     * Copied unchanged from the constructor argument.
     */
    public final int numAdditionalEntries;
    private final FileId id;

    public ShareArgs(@NonNull FileEntry e, int numAdditionalEntries) {
        this.entry = new UriHolder();
        // Computed from the URI at construction and stored; later vault changes do not update it.
        this.vault = VaultState.isInVault(e.getUri());
        this.entry.uri = e.getUri();
        this.id = e.getFileId();
        this.name = e.getName();
        Debug.checkFatal(this.name != null, this.entry.uri);
        this.ext = e.getExtension();
        this.size = e.getSize2();
        this.mimeType = e.getMimeType();
        this.isDir = e.isDirectory();
        this.numAdditionalEntries = numAdditionalEntries;
    }
}
