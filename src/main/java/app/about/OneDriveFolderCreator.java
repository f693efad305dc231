/*
 * Creates a OneDrive folder through the OneDriveUploader passed to apply. The uploader resolves
 * the URI to a reference whose "children" value and client build one object. That object's URL and
 * client build a second, and d(2, folder) on the second returns the created item.
 */
package app.about;

import android.net.Uri;

import app.helpers.AppHelpers;
import app.onedrive.OneDriveUploader;

import cloud.zalneren.tasks.ThrowingFunction;

import com.fenlerel.office.AccountMethods;
import com.fenlerel.onedrive.OneDriveAccountEntry;

import e.l.a.d.o_2;

import java.util.List;
import java.util.Objects;

/**
 * Sends a new item named folderName to the "children" URL of the item resolved from uri. It
 * wraps the response as an entry under uri.
 */
public class OneDriveFolderCreator implements ThrowingFunction {
    public final Uri uri;
    public final String folderName;

    public OneDriveFolderCreator(AccountMethods am,  Uri uri, String folderName) {
        this.uri = uri;
        this.folderName = folderName;
    }

    @Override
    public Object apply(Object o) throws Throwable {
        OneDriveUploader driveService = (OneDriveUploader) o;
        // A null uploader throws NullPointerException before the URI is resolved.
        Objects.requireNonNull(driveService);

        // Only the name and the q field are set on the new item.
        e.l.a.e.m_2 folder = new e.l.a.d.t();
        folder.i = folderName;
        folder.q = new e.l.a.d.k_2();

        e.l.a.f.d_2 reference = driveService.resolveItem(uri);
        String url = reference.c("children");
        o_2 client = reference.a_4;
        // Both steps are built with an empty option list from AppHelpers.
        List options = AppHelpers.emptyList();
        e.l.a.f.b childrenRequest = new e.l.a.d.v(url, client, options);
        String requestUrl = childrenRequest.a.c().toString();
        o_2 requestClient = childrenRequest.a.c;
        List requestOptions = AppHelpers.emptyList();
        e.l.a.d.t created = (e.l.a.d.t) new e.l.a.d.y(requestUrl, requestClient, requestOptions).d(2, folder);
        return new OneDriveAccountEntry(driveService.account, uri, created);
    }
}
