/*
 * Serializable options for one copy or cut-and-paste job: the source base, the files, the target
 * folder, and flags for dialogs, uploads, titles, sharing and vault handling. The URIs live in
 * final holder objects whose contents the constructor sets.
 */
package com.fenlerel.libfilemng.copypaste;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.UriArrHolder;
import com.fenlerel.android.UriHolder;

import app.share.callback.ShareCallback;

import java.io.Serializable;
import java.util.List;

public class PasteArgs implements Serializable {
    /**
     * The holder is final but its uri field is mutable, so the no-argument constructor leaves it
     * empty for later filling.
     */
    public final UriHolder base = new UriHolder(); 
    public final UriArrHolder filesToPaste = new UriArrHolder();
    public boolean isCut;
    public final UriHolder targetFolder = new UriHolder();
    public boolean hasDir; 
    public boolean forceDuplicate = false;
    
    public boolean showPdfFabDialog;
    public boolean uploadToMobiDrive;
    public boolean isMdPdfUpload = false;
    
    @Nullable
    public String customTitle;
    @Nullable
    public String shareAfterSaveAccess; 
    /**
     * Transient, so after serialization and restore it is null and no progress is reported.
     */
    @Nullable
    public transient ShareCallback.Listener progressListener; 
    public int customPrepareMsg;

    public boolean vault;
    @Nullable
    public String vaultAddAnalyticsSource;

    public PasteArgs() {}

    public PasteArgs(Uri base, List<Uri> filesToPaste, boolean isCut, Uri targetFolder,
                     boolean showPdfFabDialog,
                     boolean uploadToMobiDrive,
                     @Nullable String customTitle,
                     int customPrepareMsg,
                     @Nullable String shareAfterSaveAccess,
                     @Nullable ShareCallback.Listener progressListener)
    {
        this.base.uri = base;
        this.filesToPaste.arr = filesToPaste;
        this.isCut = isCut;
        this.targetFolder.uri = targetFolder;
        this.showPdfFabDialog = showPdfFabDialog;
        this.uploadToMobiDrive = uploadToMobiDrive;
        this.customTitle = customTitle;
        this.shareAfterSaveAccess = shareAfterSaveAccess;
        this.progressListener = progressListener;
        this.customPrepareMsg = customPrepareMsg;
        // The full constructor always starts with hasDir false, and forceDuplicate, isMdPdfUpload
        // and vault keep their defaults.
        this.hasDir = false; 
    }
}
