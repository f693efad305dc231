/*
 * Presents the library's SMB file output stream as a java.io.OutputStream by forwarding write,
 * flush and close through reflection. The class is loaded once, in a static initializer. If that
 * load fails, a RuntimeException is thrown, so initializing this wrapper fails. Each forwarding
 * method looks up its target method by name and rethrows an IOException, whether it is raised
 * directly or wrapped in an InvocationTargetException. Any other failure is printed and swallowed.
 */
package com.fenlerel.jcifs.smb;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public class SmbFileOutputStreamWrapper extends OutputStream
{
	private final static Class<?> smbFileOutputStreamClass;

	static
	{
		try
		{
			smbFileOutputStreamClass = JcifsLoader.getClassLoader ().loadClass ("jcifs.smb.SmbFileOutputStream");
		}
		catch (ClassNotFoundException e)
		{
			Log.e (SmbFileOutputStreamWrapper.class.getSimpleName (), "loadClass() failed: ", e);
			throw new RuntimeException (e);
		}
	}

	final Object smbFileOutputStream;

	public SmbFileOutputStreamWrapper (SmbFileWrapper smbFile) throws SmbException
	{
		try
		{
			// The constructor takes the wrapper's SmbFile class and instance. Passing false
			// selects the (SmbFile, boolean append) form, so the stream overwrites rather than
			// appends.
			smbFileOutputStream = smbFileOutputStreamClass.getConstructor (smbFile.smbFileClass, boolean.class).newInstance (smbFile.smbFile, false);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
			// This throw runs when logOrRethrow returns normally, so the final field is assigned
			// or the constructor exits on every path.
			throw new RuntimeException (e);
		}
	}

	@Override
	public void write (int oneByte) throws IOException
	{
		try
		{
			smbFileOutputStreamClass.getMethod ("write", new Class<?>[] {int.class}).invoke (smbFileOutputStream, oneByte);
		}
		catch (Exception e)
		{
			// Reflection wraps exceptions from the target in InvocationTargetException. Unwrapping
			// them lets callers catch the library's IOException as usual.
			if (e instanceof IOException)
				throw (IOException)e;
			else if (e instanceof InvocationTargetException && e.getCause () instanceof IOException)
				throw (IOException)e.getCause ();
			else
				e.printStackTrace ();
		}
	}

	/**
	 * OutputStream's write(byte[]) delegates to this three-argument form, so whole-array writes
	 * are also forwarded to the library in one call.
	 */
	@Override
	public void write (byte[] buffer, int offset, int count) throws IOException
	{
		try
		{
			smbFileOutputStreamClass.getMethod ("write", new Class<?>[] {byte[].class, int.class, int.class}).invoke (smbFileOutputStream, buffer, offset, count);
		}
		catch (Exception e)
		{
			if (e instanceof IOException)
				throw (IOException)e;
			else if (e instanceof InvocationTargetException && e.getCause () instanceof IOException)
				throw (IOException)e.getCause ();
			else
				e.printStackTrace ();
		}
	}

	@Override
	public void flush () throws IOException
	{
		try
		{
			smbFileOutputStreamClass.getMethod ("flush").invoke (smbFileOutputStream);
		}
		catch (Exception e)
		{
			if (e instanceof IOException)
				throw (IOException)e;
			else if (e instanceof InvocationTargetException && e.getCause () instanceof IOException)
				throw (IOException)e.getCause ();
			else
				e.printStackTrace ();
		}
	}

	@Override
	public void close () throws IOException
	{
		try
		{
			smbFileOutputStreamClass.getMethod ("close").invoke (smbFileOutputStream);
		}
		catch (Exception e)
		{
			if (e instanceof IOException)
				throw (IOException)e;
			else if (e instanceof InvocationTargetException && e.getCause () instanceof IOException)
				throw (IOException)e.getCause ();
			else
				e.printStackTrace ();
		}
	}
}
