/*
 * Provides a process-wide class loader for the jcifs library: the dexed jar is copied from the
 * app's assets into a private directory once per app build, its MD5 digest is checked, and only
 * then is it loaded through a DexClassLoader whose parent is the application's own loader. The
 * result is cached in a static field, so later calls return it directly, and each wrapper class
 * here gets its library classes from this one loader.
 */
package e.k.m0.smb;

import android.content.Context;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.files.FileUtils;
import app.storage.locations.ui.DeviceUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class JcifsLoader
{
    /**
     * Null until the first call to getJcifsClassLoader; this class never resets it, even when it
     * ends up holding the application loader.
     */
    public static ClassLoader classLoader;

    // Deletes the contents of the directory, the directory itself stays
    public static void deleteRecursively(File dir)
    {
        // listFiles returns null when the path is not a directory or cannot be read, and then
        // there is nothing to delete.
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            FileUtils.deleteRecursively(f);
    }

    public static ClassLoader getJcifsClassLoader(Context context)
    {
        if (classLoader == null)
        {
            // The argument is replaced by the application context, so callers may pass null, as
            // each wrapper here does.
            context = BaseApplication.get().getApplicationContext();
            // Cached first, and also the parent that the DexClassLoader delegates to.
            classLoader = context.getClassLoader();
            try
            {
                File[] result = extractJcifsJars(context, "jcifs-1.3.18-dexed"); //note: check name of assets/jcifs-?-dexed.jar

                File jarFile = result[0];
                File outDir = result[1];
                // The jar is only loaded when its digest matches the expected one; otherwise the
                // application's own loader is kept, as on any other failure.
                String checksum = DeviceUtils.computeMd5(jarFile.getPath());
                if (checksum.equals("El7k43D0m1HX91nlTsNM+A=="))
                    classLoader = new DexClassLoader(jarFile.getAbsolutePath(), outDir.getAbsolutePath(), null, classLoader);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return classLoader;
    }

    public static File[] extractJcifsJars(Context context, String foldername)
    {
        // The build number is part of the jar name, so for build 120 the file is
        // jcifs-1.3.18-dexed120.jar, and a new build finds no jar and extracts afresh.
        int buildNumber = DialogUtils.getVersion();
        File dexDir = context.getDir("dex", Context.MODE_PRIVATE);
        File outDexDir = context.getDir("outdex", Context.MODE_PRIVATE);
        File jarFile = new File(dexDir, foldername + buildNumber + ".jar");
        try
        {
            if (!jarFile.exists())
            {
                // Both directories are emptied before copying, so jars and optimized files from
                // earlier builds do not accumulate.
                deleteRecursively(dexDir);
                deleteRecursively(outDexDir);
                InputStream sampleJar = context.getAssets().open(foldername + ".jar");
                // Written under a temporary name, so a copy cut short never passes for the jar.
                File tmpFile = new File(dexDir, foldername + buildNumber + ".tmp");

                try (BufferedInputStream bis = new BufferedInputStream(sampleJar);
                     OutputStream output = new BufferedOutputStream(new FileOutputStream(tmpFile)))
                {
                    byte[] data = new byte[1024 * 8];
                    int count;
                    // read returns -1 at end of stream, which ends the loop; only count bytes of
                    // the 8 KiB buffer are written each time.
                    while ((count = bis.read(data, 0, data.length)) > 0)
                        output.write(data, 0, count);
                }
                tmpFile.renameTo(jarFile);
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e("JCIFSLoader", "" + e);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // The same pair is returned whether or not extraction worked, so the jar may be absent
        // after a failure.
        return new File[] {jarFile, outDexDir};
    }
}
