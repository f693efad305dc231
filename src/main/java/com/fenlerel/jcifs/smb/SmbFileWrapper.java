/*
 * Wraps an instance of the library's SmbFile class, loaded through JcifsLoader, and exposes its
 * file operations as plain Java methods that call the library by reflection. Public constructors
 * build the library object from a path, a path and a name, a parent wrapper and a name, or a path
 * with an auth wrapper. listFiles instead wraps objects the library already created. Most failures
 * go to SmbException.logOrRethrow; getName, getPath and getParent only print the error and return
 * "". When a call fails without throwing, the method falls back to false, 0, an empty array or
 * null.
 */
package com.fenlerel.jcifs.smb;

import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public final class SmbFileWrapper
{
	/**
	 * SmbFileOutputStreamWrapper, rename and the parent constructor read these fields to pass the
	 * library object and its Class to reflective calls.
	 */
	public Object smbFile = null;
	public Class<?> smbFileClass = null;
	private static String SMB_FILE_CLASS_NAME = "jcifs.smb.SmbFile";

	public SmbFileWrapper (Uri smbUri) throws SmbException
	{
		this (smbUri.toString ());
	}

	/**
	 * Used by listFiles for objects the library has already built, so this constructor only looks
	 * up the class and stores the object.
	 */
	private SmbFileWrapper (Object smbFile)
	{
		try
		{
			smbFileClass = JcifsLoader.getClassLoader ().loadClass (SMB_FILE_CLASS_NAME);
			this.smbFile = smbFile;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	public SmbFileWrapper (String smbPath) throws SmbException
	{
		try
		{
			smbFileClass = JcifsLoader.getClassLoader ().loadClass (SMB_FILE_CLASS_NAME);
			smbFile = smbFileClass.getConstructor (String.class).newInstance (smbPath);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}

	public SmbFileWrapper (String smbPath, String smbFileName) throws SmbException
	{
		try
		{
			smbFileClass = JcifsLoader.getClassLoader ().loadClass (SMB_FILE_CLASS_NAME);
			smbFile = smbFileClass.getConstructor (String.class, String.class).newInstance (smbPath, smbFileName);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}

	public SmbFileWrapper (SmbFileWrapper parent, String smbFileName) throws SmbException
	{
		try
		{
			smbFileClass = JcifsLoader.getClassLoader ().loadClass (SMB_FILE_CLASS_NAME);
			// Every wrapper gets its Class from the cached JcifsLoader loader, so the parent's
			// object matches the smbFileClass parameter type.
			smbFile = smbFileClass.getConstructor (smbFileClass, String.class).newInstance (parent.smbFile, smbFileName);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}

	public SmbFileWrapper (String smbPath, NtlmPasswordAuthWrapper auth) throws SmbException
	{
		try
		{
			smbFileClass = JcifsLoader.getClassLoader ().loadClass (SMB_FILE_CLASS_NAME);
			// The auth wrapper's runtime Class is the parameter type, so the (String,
			// NtlmPasswordAuthentication) constructor is selected.
			smbFile = smbFileClass.getConstructor (String.class, auth.authClass).newInstance (smbPath, auth.authObject);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}

	public final void rename (SmbFileWrapper smbFileWrapperTo) throws SmbException
	{
		try
		{
			// The target wrapper's library object is passed as the destination, so both wrappers
			// must hold objects of the same loaded class.
			Method method = smbFileClass.getMethod ("renameTo", new Class<?>[] {smbFileClass});
			method.invoke (smbFile, smbFileWrapperTo.smbFile);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}

	public final boolean isDirectory () throws SmbException
	{
		try
		{
			// invoke boxes the primitive boolean result. The null check guards the unboxing, and
			// false is returned if the call fails without throwing.
			Boolean ret = (Boolean) smbFileClass.getMethod ("isDirectory").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return false;
	}

	public final long getLength () throws SmbException
	{
		try
		{
			// The long result arrives as a boxed Long; 0 is returned on a failure that is not
			// rethrown.
			Long ret = (Long) smbFileClass.getMethod ("length").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return 0;
	}

	public final long getLastModified () throws SmbException
	{
		try
		{
			Long ret = (Long) smbFileClass.getMethod ("lastModified").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return 0;
	}

	public final boolean canWrite () throws SmbException
	{
		try
		{
			Boolean ret = (Boolean) smbFileClass.getMethod ("canWrite").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return false;
	}

	public final String getName ()
	{
		try
		{
			String ret = (String) smbFileClass.getMethod ("getName").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return "";
	}

	public final String getPath ()
	{
		try
		{
			String ret = (String) smbFileClass.getMethod ("getPath").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return "";
	}

	public final SmbFileWrapper[] listFiles () throws SmbException
	{
		SmbFileWrapper[] ret = new SmbFileWrapper[0];
		try
		{
			// The library returns a typed SmbFile array. Array covariance lets it be read as
			// Object[], and each element gets its own wrapper. A null or empty result leaves the
			// zero-length array.
			Object[] ret0 = (Object[]) smbFileClass.getMethod ("listFiles").invoke (smbFile);
			if (ret0 != null && ret0.length > 0)
			{
				ret = new SmbFileWrapper[ret0.length];
				int i = 0;
				for (Object o : ret0)
					ret[i++] = new SmbFileWrapper (o);
			}
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return ret;
	}

	public final void delete () throws SmbException
	{
		try
		{
			smbFileClass.getMethod ("delete").invoke (smbFile);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}

	public final boolean exists () throws SmbException
	{
		try
		{
			Boolean ret = (Boolean) smbFileClass.getMethod ("exists").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return false;
	}

	public final InputStream getInputStream () throws SmbException
	{
		InputStream inputStream = null;
		try
		{
			// Returns the library's own stream, or null if the call failed without throwing.
			inputStream = (InputStream) smbFileClass.getMethod ("getInputStream").invoke (smbFile);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return inputStream;
	}

	public final String getParent ()
	{
		try
		{
			String ret = (String) smbFileClass.getMethod ("getParent").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return "";
	}

	public final void mkdir () throws SmbException
	{
		try
		{
			smbFileClass.getMethod ("mkdir").invoke (smbFile);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}

	public final boolean canRead () throws SmbException
	{
		try
		{
			Boolean ret = (Boolean) smbFileClass.getMethod ("canRead").invoke (smbFile);
			if (ret != null)
				return ret;
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return false;
	}

	public final String[] list () throws SmbException
	{
		String[] ret = new String[0];
		try
		{
			// A null result from the library becomes an empty array, so callers can iterate
			// without a null check.
			String[] ret0 = (String[]) smbFileClass.getMethod ("list").invoke (smbFile);
			if (ret0 != null)
				ret = ret0;
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return ret;
	}

	public final OutputStream getOutputStream () throws SmbException
	{
		OutputStream ret = null;
		try
		{
			// Returns the library's stream directly. Unlike SmbFileOutputStreamWrapper, no append
			// flag is passed.
			ret = (OutputStream) smbFileClass.getMethod ("getOutputStream").invoke (smbFile);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
		return ret;
	}
}
