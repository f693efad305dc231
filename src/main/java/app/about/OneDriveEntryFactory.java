/*
 * Turns one OneDrive item URI into a OneDriveAccountEntry, using the uploader passed to apply for
 * both the lookup and the account.
 */
package app.about;

import android.net.Uri;

import com.fenlerel.office.AccountMethods;
import com.fenlerel.onedrive.OneDriveAccountEntry;

import cloud.zalneren.tasks.ThrowingFunction;
import app.onedrive.OneDriveUploader;

public class OneDriveEntryFactory implements ThrowingFunction<OneDriveUploader, OneDriveAccountEntry> {
    public final Uri uri;

    public OneDriveEntryFactory(AccountMethods accountMethods, Uri uri) {
        this.uri = uri;
    }

    @Override
    public OneDriveAccountEntry apply(OneDriveUploader oneDriveUploader) throws Throwable {
        Uri parentUri = OneDriveUploader.getParentUri(uri);
        // The value reached through d() and e() on the resolved item goes into the entry. Failures
        // from resolveItem leave apply through its Throwable clause.
        e.l.a.d.t fileMetaData = oneDriveUploader.resolveItem(uri).d().e();
        return new OneDriveAccountEntry(oneDriveUploader.account, parentUri, fileMetaData);
    }
}
