/*
 * Keeps one Serializable value per instance, both in memory and in an encrypted file. The file
 * lives in a directory named getCacheName() plus _e under the app cache directory, and its name is
 * the Base64 of getCacheKey() plus .ebin. It holds a length header in clear, then the encrypted
 * serialized bytes. getValue serves the memory copy or loads the file, and setValue replaces the
 * copy and writes the file. Every file access holds the instance monitor, so reads and writes
 * never overlap.
 */
package app.chat.cache;

import android.text.TextUtils;

import app.cache3.CacheCrypto;
import app.core.main.util.codec.Base64Codec;
import app.files.FileUtils;
import app.helpers.AppHelpers;
import com.fenlerel.util.IoUtils;
import app.tasks.VoidTask;
import app.about.utils.ActivityUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public abstract class SerializableDiskCache {
    public File cacheDir;
    public Serializable value = null;


    public SerializableDiskCache() {
        // This calls the abstract getCacheName before the subclass constructor runs, so that name
        // must not depend on subclass fields.
        ensureCacheDir();
    }

    public void setValue(final Serializable value, boolean sync) {
        synchronized (this) {
            this.value = value;
        }
        // The memory copy is already set, so getValue returns the new value even before an
        // asynchronous write on ActivityUtils.executor finishes.
        if (sync) {
            synchronized (this) {
                writeToDisk(value);
            }
        } else {
            new VoidTask() {
                @Override
                public void doInBackground() {
                    synchronized (SerializableDiskCache.this) {
                        writeToDisk(value);
                    }
                }
            }.executeOnExecutor(ActivityUtils.executor);
        }
    }

    public final synchronized void ensureCacheDir() {
        if (cacheDir == null || !cacheDir.exists()) {
            File oldDir = new File(FileUtils.getCacheDirectory(), getCacheName());
            // A directory named without the _e suffix is removed first.
            if (oldDir != null && oldDir.exists()) {
                FileUtils.deleteRecursively(oldDir);
            }

            cacheDir = new File(FileUtils.getCacheDirectory(), getCacheName() + "_e");
            cacheDir.mkdirs();
        }
    }

    public final File getCacheFile() {
        String keyValue = getCacheKey();
        // A null or empty key encodes as null, so all such keys share one file.
        String name = AppHelpers.concatStrings(Base64Codec.encode(TextUtils.isEmpty(keyValue) ? "null" : keyValue, false), ".ebin");
        return new File(cacheDir, name);
    }

    public synchronized Serializable getValue() {
        // Null means not loaded, so a null value triggers a disk read on each call.
        if (value != null) {
            return value;
        }
        long s = System.currentTimeMillis();
        File file = null;
        InputStream fileStream = null;
        InputStream fis = null;
        try {
            file = getCacheFile();
            if (file.exists()) {
                fis = new FileInputStream(file);
                fileStream = fis;
                // 4-byte big-endian length of the serialized data
                int ch1 = fis.read();
                int ch2 = fis.read();
                int ch3 = fis.read();
                int ch4 = fis.read();
                // read returns -1 at end of file, so a file shorter than 4 bytes makes the OR
                // negative and is dropped.
                if ((ch1 | ch2 | ch3 | ch4) < 0)
                    throw new IOException();

                fileStream = CacheCrypto.decryptStream(fis);

                // For example, header bytes 0, 0, 1, 44 give 256 + 44 = 300.
                int size = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
                byte[] data = new byte[size];
                // readFully throws when the decrypted data is shorter than size, which also drops
                // the file.
                new java.io.DataInputStream(fileStream).readFully(data);
                value = (Serializable) CommonUtils.retrieve(data);
                return value;
            }
        } catch (Throwable t) {
            // an unreadable cache file is dropped
            IoUtils.closeQuietly(fis);
            if (file != null) {
                file.delete();
            }
        } finally {
            IoUtils.closeQuietly(fileStream);
            IoUtils.closeQuietly(fis);
        }
        return value;
    }

    public synchronized void clearValue() {
        // Only the memory copy is cleared, so the next getValue reads the file again.
        value = null;
    }

    /**
     * Both callers hold the instance monitor. Exceptions are logged, not thrown, so after a failed
     * write the memory copy is the only current value.
     */
    public final void writeToDisk(Serializable data)
    {
        FileOutputStream fos = null;
        try {
            long sss = System.currentTimeMillis();
            try {
                ensureCacheDir();
                File file = getCacheFile();
                byte[] bt = CommonUtils.save(data);

                InputStream bais = new ByteArrayInputStream(bt);
                InputStream fileStream = CacheCrypto.encryptStream(bais);

                fos = new FileOutputStream(file);

                // The header stores the plaintext length, and getValue reads back exactly that
                // many bytes from the decrypted stream.
                int size = bt.length;
                fos.write((size >>> 24) & 0xFF);
                fos.write((size >>> 16) & 0xFF);
                fos.write((size >>>  8) & 0xFF);
                fos.write((size >>>  0) & 0xFF);
                IoUtils.copy(fileStream, fos);
            } catch (Exception ex) {
                Debug.logException(ex);
            }
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }
    public abstract String getCacheKey();

    public abstract String getCacheName();
}
