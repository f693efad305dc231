/*
 * Feeds a text-encoding preview with the archive's entry names. The constructor collects the raw
 * name bytes of each cached-archive entry whose e.a is false and which has no b(o.c) value,
 * keeping only the part after the last '/' byte. decodeText decodes all stored names with the
 * requested charset, one per line. getEncoding reads the saved "char_encoding" preference, and
 * setEncoding keeps a chosen name in the encoding field. Failures are shown through ErrorDialogs;
 * if construction fails, rawEntries stays null, so decodeText ends in its catch, shows an error
 * and returns null.
 */
package com.fenlerel.libfilemng.fragment.archive.zip;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenlerel.archive.zip.ZipFileCache;
import com.fenlerel.office.exceptions.ErrorDialogs;
import com.fenlerel.office.ui.textenc.TextEncodingPreview;
import com.fenlerel.office.util.EncodingUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.compress.archivers.zip.o;
import org.apache.commons.compress.archivers.zip.t;
import org.apache.commons.compress.archivers.zip.y;

public final class ZipEncodingCallback implements TextEncodingPreview.Callback {
    String encoding;
    Activity activity;
    ArrayList<byte[]> rawEntries;

    public ZipEncodingCallback(Activity paramActivity, Uri paramUri) {
        activity = paramActivity;
        try {
            // get() can throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            y localZip = (y) ZipFileCache.getInstance().get(paramUri);
            ArrayList<byte[]> localArrayList = new ArrayList<byte[]>();
            Enumeration localEnumeration = Collections.enumeration(localZip.a_4);
            byte[] arrayOfByte;
            for (; ; ) {
                if (!localEnumeration.hasMoreElements())
                    break;
                t localZipEntry = (t) localEnumeration.nextElement();
                if ((localZipEntry.e.a) || (localZipEntry.b(o.c) != null))
                    continue;
                arrayOfByte = localZipEntry.d();
                // Keep only the raw bytes of the last path segment
                int i = lastSlashIndex(arrayOfByte);
                if (i != -1) {
                    byte[] arrayOfByte2 = new byte[arrayOfByte.length - i - 1];
                    for (int j = i + 1; j < arrayOfByte.length; j++)
                        arrayOfByte2[(j - i - 1)] = arrayOfByte[j];
                    arrayOfByte = arrayOfByte2;
                }
                localArrayList.add(arrayOfByte);
            }
            rawEntries = localArrayList;
        } catch (IOException localIOException) {
            showError(localIOException);
        }
    }

    /**
     * Scans backward for byte 47, the ASCII slash, and returns -1 when there is none or the array
     * is empty.
     */
    private static int lastSlashIndex(byte[] paramArrayOfByte) {
        for (int i = -1 + paramArrayOfByte.length; i >= 0; i--) {
            if (paramArrayOfByte[i] == 47)
                return i;
        }
        return -1;
    }

    private void showError(Throwable paramThrowable) {
        ErrorDialogs.showErrorForFile(activity, paramThrowable, (File) null, (String) null);
    }

    @Override
    public final String getEncoding() {
        Object localObject = null;
        // Mode 0 is MODE_PRIVATE. When no preference is stored, the default encoding from
        // EncodingUtils is returned.
        SharedPreferences localSharedPreferences = activity.getSharedPreferences("char_encoding_settings", 0);
        if (localSharedPreferences != null)
            localObject = localSharedPreferences.getString("char_encoding", null);
        if (localObject == null)
            localObject = EncodingUtils.getDefaultEncoding();
        return localObject.toString();
    }

    @Override
    public final void setEncoding(String paramString) {
        encoding = paramString;
        // An empty name is replaced by the default encoding; a null argument would throw at
        // length().
        if (encoding.length() == 0)
            encoding = EncodingUtils.getDefaultEncoding();
    }

    @Override
    public final CharSequence decodeText(String paramString) {
        StringBuilder localStringBuilder;
        try {
            // An empty name falls back to the default encoding. An unknown or illegal charset name
            // throws, which is caught below. Charset.decode replaces malformed bytes rather than
            // failing, and each name is decoded separately with "\n" appended, so each name sits
            // on its own line.
            Charset localCharset = Charset.forName(paramString.length() == 0 ? EncodingUtils.getDefaultEncoding() : paramString);
            localStringBuilder = new StringBuilder();
            Iterator localIterator = rawEntries.iterator();
            while (localIterator.hasNext()) {
                byte[] arrayOfByte = (byte[]) localIterator.next();
                localStringBuilder.append(localCharset.decode(ByteBuffer.wrap(arrayOfByte)).toString());
                localStringBuilder.append("\n");
            }
        } catch (Throwable localThrowable) {
            showError(localThrowable);
            localStringBuilder = null;
        }
        return localStringBuilder;
    }
}
