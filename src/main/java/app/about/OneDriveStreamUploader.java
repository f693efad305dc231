/*
 * Uploads a stream to OneDrive by first spooling it into a temporary cache file. The upload call
 * then gets a read handle on that file and the copied byte count. The file is deleted as soon as
 * both handles are open, so its data stays reachable only through those handles. The copy fills
 * the file, and the upload reads it back.
 */
package app.about;

import android.net.Uri;

import cloud.zalneren.tasks.ThrowingFunction;
import app.core2.BaseApplication;
import app.onedrive.LimitedFileOutputStream;
import app.onedrive.OneDriveUploader;
import e.l.a.d.t;
import com.fenlerel.util.IoUtils;

import com.fenlerel.office.AccountMethods;
import com.fenlerel.onedrive.OneDriveAccountEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class OneDriveStreamUploader implements ThrowingFunction<OneDriveUploader, Object> {
    public final Uri copyToUri;
    public final InputStream stream;
    public final String name;

    public OneDriveStreamUploader(AccountMethods methods, Uri copyToUri, InputStream stream, String name) {
        this.copyToUri = copyToUri;
        this.stream = stream;
        this.name = name;
    }

    @Override
    public Object apply(OneDriveUploader uploader) throws Throwable {
        File cacheFile = File.createTempFile("com.onedrive.", ".tmp", BaseApplication.get().getCacheDir());
        long cacheMaxSize = Integer.MAX_VALUE;

        long usable = cacheFile.getUsableSpace();
        // The spool limit is half the usable space, capped at Integer.MAX_VALUE, the largest
        // length the int cast below can carry. For example, 3 GB usable gives a 1.5 GB limit.
        long max = usable >> 1;
        if (max < cacheMaxSize) {
            cacheMaxSize = max;
        }

        FileOutputStream cacheFos = null;
        FileInputStream cacheInput = null;
        t item;

        try {
            try {
                cacheInput = new FileInputStream(cacheFile);
                cacheFos = new LimitedFileOutputStream(cacheFile, cacheMaxSize);
            } finally {
                // Deleting in finally also removes the file when opening either stream fails.
                cacheFile.delete();
            }

            long fileSize = 0;
            try {
                fileSize = IoUtils.copy(stream, cacheFos);
            } finally {
                if (cacheFos != null) {
                    cacheFos.close();
                }
            }

            item = uploader.upload(copyToUri, name, cacheInput, (int) fileSize);
        } finally {
            if (cacheInput != null) {
                cacheInput.close();
            }
        }

        return new OneDriveAccountEntry(
                uploader.account,
                copyToUri,
                item);
    }
}
