/*
 * Keeps copies of remote URIs as files under a cache directory, while "file" URIs map straight to
 * their own path. LoadingCache.get drives it: toKey maps a URI to its target file, lookup returns
 * that file if it exists, and load downloads through the subclass's openStream when it doesn't.
 * Remote names start with the last-modified time, so a changed timestamp yields a new file.
 */
package com.fenlerel.cache;

import android.content.Intent;
import android.net.Uri;

import app.core2.BaseApplication;
import com.fenlerel.util.DeflateEncoder;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public abstract class FileCache extends LoadingCache<File, Object>
{
    private File cacheDir;

    /**
     * If the directory still doesn't exist after mkdirs, an IOException is thrown unchecked. The
     * prune work is enqueued on every construction.
     */
    protected FileCache(String name)
    {
        cacheDir = new File(getBaseCacheDir(), "kesch" + File.separatorChar + name);
        cacheDir.mkdirs();

        if (!cacheDir.exists())
        {
            throw FileCache.<RuntimeException>sneakyThrow(new IOException());
        }

        DailyPruneService.enqueueWork(new Intent(BaseApplication.get(), DailyPruneService.class));
    }

    /**
     * Any Throwable from the external lookup is ignored, and the internal cache directory is used
     * when the external one is null or not a directory.
     */
    public static File getBaseCacheDir()
    {
        File result = null;


        try
        {
            result = BaseApplication.get().getExternalCacheDir();
        }
        catch (Throwable t)
        {
        }

        if ((result == null) || (!result.isDirectory()))
        {
            result = BaseApplication.get().getCacheDir();
        }

        return result;
    }

    public abstract long getRemoteLastModified(Uri uri);

    public abstract String getKey(Uri uri);

    public abstract InputStream openStream(Uri uri)
            throws FileNotFoundException;

    protected final Object toKey(Uri uri)
    {
        return getFile(uri);
    }

    protected final File getFile(Uri uri)
    {
        boolean isLocal = "file".equalsIgnoreCase(uri.getScheme());

        return isLocal ? new File(uri.getPath()) : buildCacheFile(cacheDir, uri);
    }

    /**
     * Runs only after lookup found no file for this address.
     */
    protected final File load(Uri uri, Object address)
    {
        try
        {
            return fetchToFile(uri, (File) address);
        }
        catch (IOException e)
        {
            throw FileCache.<RuntimeException>sneakyThrow(e);
        }
    }

    protected final File lookup(Object address)
    {
        return touchIfCached((File) address);
    }

    /**
     * Copies into a sibling file ending in "!" and renames it over the target only after a full
     * copy, so lookup never sees a partial file. A "file" URI gets here only when its file is
     * missing.
     */
    private File fetchToFile(Uri uri, File address) throws IOException
    {
        boolean isLocal = "file".equalsIgnoreCase(uri.getScheme());

        if (isLocal)
        {
            throw new FileNotFoundException();
        }

        File input = address;
        File output = new File(input.getPath() + "!");

        File outputDir = output.getParentFile();

        if ((!outputDir.exists()) && (!outputDir.mkdirs()))
        {
            throw new IOException();
        }

        InputStream is = null;
        FileOutputStream os = null;

        try
        {
            os = new FileOutputStream(output);
            is = openStream(uri);

            IoUtils.copyStream(is, os);

            // This close lets a failed flush raise an IOException. The close in finally only
            // matters when the copy fails, and its errors are dropped.
            os.close();
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    //swallow
                }
            }

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    //swallow
                }
            }
        }

        if (!output.renameTo(input))
        {
            throw new IOException();
        }

        return input;
    }

    public final long getLastModified(Uri uri)
    {
        boolean isLocal = "file".equalsIgnoreCase(uri.getScheme());

        if (isLocal)
        {
            File file = new File(uri.getPath());

            return file.lastModified();
        }
        else
        {
            return getRemoteLastModified(uri);
        }
    }

    /**
     * Checks and touches the file under the DailyPruneService class lock. Returns null for a
     * missing file, and leaves the timestamp alone for files outside cacheDir, such as local URIs.
     */
    private File touchIfCached(File address)
    {
        synchronized (DailyPruneService.class)
        {
            if (address.exists())
            {
                if (address.getAbsolutePath().startsWith(cacheDir.getAbsolutePath()))
                {
                    address.setLastModified(System.currentTimeMillis());
                }
            }
            else
            {
                address = null;
            }

            return address;
        }
    }

    private File buildCacheFile(File cacheDir, Uri uri)
    {
        long lastModified = getLastModified(uri);
        String key = getKey(uri);

        String keypart = Long.toString(lastModified) + "_" + DeflateEncoder.compressToBase64(key);

        int keyLength = keypart.length();

        CharSequence result;

        // For a 250-char name this builds chars 0-99/100-199/200-249/ as directories, creates
        // them, and appends the URI's last path segment. Names of 100 chars or fewer stay a flat
        // file name.
        if (keyLength > 100)
        {
            StringBuilder buf = new StringBuilder(((keyLength - 1) / 100) + keyLength);

            int i = 0;
            final int step = 100;

            while ((i + step) < keyLength)
            {
                buf.append(keypart, i, i + step).append(File.separatorChar);

                i += step;
            }

            buf.append(keypart, i, keyLength);

            buf.append(File.separatorChar);

            // buf is a subtree, create it
            new File(cacheDir, buf.toString()).mkdirs();

            buf.append(uri.getLastPathSegment());

            result = buf;
        }
        else
        {
            result = keypart;
        }

        return new File(cacheDir, result.toString());
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the exception is thrown as is. The return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
