/*
 * Copies the content behind a URI into a temporary file in the app cache, and opens a content URI
 * for writing with truncation. copyToCache returns null on an I/O failure and deletes a partly
 * written temp file. It closes the stream and descriptor it opened in finally.
 */
package app.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.core2.BaseApplication;
import com.fenlerel.util.IoUtils;

public class ImageFileUtils {

    @Nullable
    public static File copyToCache(Context context, ContentResolver resolver, Uri uri) {
        FileInputStream inputStream = null;
        FileOutputStream fileOutStream = null;
        ParcelFileDescriptor pfd = null;
        File tempFile = null;
        try {
            final FileDescriptor fd;
            try {
                pfd =
                        resolver.openFileDescriptor(uri, "r");

                fd = pfd.getFileDescriptor();

                inputStream = new FileInputStream(fd);
            } catch (IOException e) {
                return null;
            }


            tempFile = File.createTempFile("image", "tmp", context.getCacheDir());
            final String tempPath = tempFile.getAbsolutePath();

            fileOutStream = new FileOutputStream(tempPath);


            // Copies in 4 KB chunks until read returns -1, so an empty source produces an empty
            // file.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                fileOutStream.write(buffer, 0, count);
            }

            File result = new File(tempPath);
            return result;


        } catch (IOException e) {
            if (tempFile != null) {
                tempFile.delete();
            }
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(fileOutStream);
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null or non-content URI. It first tries mode "wt" (write and truncate).
     * If that throws anything, it retries with plain "w", and a FileNotFoundException from the
     * retry propagates to the caller.
     */
    public static OutputStream openOutputStream2(@NonNull Uri uri) throws FileNotFoundException {
        if (Debug.checkSilently(uri == null || !"content".equals(uri.getScheme()), uri))
            return null;

        try {
            return BaseApplication.get().getContentResolver().openOutputStream(uri, "wt");
        } catch (Throwable e) {
            return BaseApplication.get().getContentResolver().openOutputStream(uri, "w");
        }
    }
}
