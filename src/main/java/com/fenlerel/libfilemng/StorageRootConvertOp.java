/*
 * Pending storage-access operation that reports the URI's protection status from SafFiles and,
 * when executed, opens that folder in the file browser with clearBackStack set.
 */
package com.fenlerel.libfilemng;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;

import app.helpers.AppHelpers;
import app.backup.FileBrowserActivity;
import app.backup.PendingOpActivity;
import app.files.saf.SafFiles;

public class StorageRootConvertOp
    extends FolderAndEntriesSafOp
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized; after deserialization it is null and execute does
     * nothing.
     */
    public transient FileBrowserActivity browser;

    public StorageRootConvertOp(Uri uri, FileBrowserActivity browser)
    {
        folder.uri = uri;
        this.browser = browser;
    }

    @Override
    public SafStatus getSafStatus(Activity activity)
    {
        return SafFiles.getProtectionStatus(folder.uri);
    }

    @Override
    public void execute(PendingOpActivity activity)
    {
        if (browser != null)
        {
            Bundle args = AppHelpers.booleanBundle("clearBackStack", true);
            browser.openLocation(folder.uri, null, args);
        }
    }
}
