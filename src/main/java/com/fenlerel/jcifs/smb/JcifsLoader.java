/*
 * Builds a class loader that can see classes from a jar shipped in the app's assets. The jar is
 * copied into the app's private "dex" directory under a name that includes the version code, and a
 * DexClassLoader is created over it with the app's own loader as parent. The result is cached in a
 * static field, so the copy and the loader setup run only on the first call in a process. If
 * preparation fails, the app's own loader is kept and returned instead.
 */
package com.fenlerel.jcifs.smb;

import android.content.Context;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.files.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class JcifsLoader
{
	private static final String LOG_TAG = "JCIFSLoader";

	private static ClassLoader sLoader = null;

	public static ClassLoader getClassLoader ()
	{
		// sLoader is set to the app's loader before the risky work starts. If anything below
		// throws, that loader stays cached as the fallback and the setup is not tried again.
		if (sLoader == null)
		{
			Context context = BaseApplication.get ().getApplicationContext ();
			sLoader = context.getClassLoader ();

			try
			{
				final File[] dexFiles = prepareDexFiles (context, "jcifs-1.3.18-dexed");
				final File dexFile = dexFiles[0];
				final File optimizedDirectory = dexFiles[1];

				// The app loader is the parent, so classes it already has are resolved through it.
				// The null argument means no native library path is given.
				sLoader = new DexClassLoader (dexFile.getAbsolutePath (), optimizedDirectory.getAbsolutePath (), null, sLoader);
			}
			catch (Throwable t)
			{
				t.printStackTrace ();
			}
		}

		return sLoader;
	}

	private static void deleteContents (File dir)
	{
		File[] files = dir.listFiles ();
		if (files != null)
		{
			for (File file : files)
				FileUtils.deleteRecursively (file);
		}
	}

	/**
	 * Returns a pair: the versioned jar file and the directory for optimized output. The asset is
	 * copied only when the versioned jar is missing; for example, a version code of 42 gives
	 * "jcifs-1.3.18-dexed42.jar". The pair is returned even when copying failed.
	 */
	private static File[] prepareDexFiles (Context context, String jarName)
	{
		int v = DialogUtils.getVersionCode ();

		final File dexbuildDir = context.getDir ("dex", 0);
		final File dexbuildoutputDir = context.getDir ("outdex", 0);
		final File dexbuildFile = new File (dexbuildDir, jarName + v + ".jar");

		try
		{
			if (!dexbuildFile.exists ())
			{
				// Clearing both directories removes jars and optimized files left by earlier
				// version codes before the new copy is written.
				deleteContents (dexbuildDir);
				deleteContents (dexbuildoutputDir);

				final InputStream fis = context.getAssets ().open (jarName + ".jar");
				// The data is written to a .tmp file and then renamed, so the final .jar name
				// appears only after the whole asset has been copied.
				final File tmpFile = new File (dexbuildDir, jarName + v + ".tmp");

				final BufferedInputStream in = new BufferedInputStream (fis);
				try
				{
					final OutputStream out = new BufferedOutputStream (new FileOutputStream (tmpFile));
					try
					{
						final byte[] buffer = new byte [8192];
						int len;
						// Bytes are copied in 8 KB chunks until read returns no more data.
						while ((len = in.read (buffer, 0, buffer.length)) > 0)
							out.write (buffer, 0, len);
					}
					finally
					{
						out.close ();
					}
				}
				finally
				{
					in.close ();
				}

				tmpFile.renameTo (dexbuildFile);
			}
		}
		catch (FileNotFoundException fnf)
		{
			Log.e (LOG_TAG, String.valueOf (fnf));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return new File [] { dexbuildFile, dexbuildoutputDir };
	}
}
