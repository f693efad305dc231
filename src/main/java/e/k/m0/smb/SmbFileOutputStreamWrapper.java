/*
 * Adapts the library's SmbFileOutputStream to java.io.OutputStream: the class is loaded once in a
 * static initializer, the constructor builds the remote stream from an SmbFileWrapper, and write,
 * flush and close each look up the matching method by reflection on every call. I/O errors raised
 * by the library come back as IOException; other failures in those four methods are only printed.
 */
package e.k.m0.smb;

import android.util.Log;

import com.fenlerel.jcifs.smb.SmbException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public class SmbFileOutputStreamWrapper extends OutputStream
{
    public static final Class<?> outputStreamClass;
    public final Object outputStream;

    static
    {
        Class<?> cls = null;
        try
        {
            cls = JcifsLoader.getJcifsClassLoader(null).loadClass("jcifs.smb.SmbFileOutputStream");
        }
        catch (ClassNotFoundException e)
        {
            final String TAG = SmbFileOutputStreamWrapper.class.getSimpleName();
            Log.e(TAG, "loadClass() failed: ", e);
            throw new RuntimeException(e);
        }
        finally
        {
            // Assigned in finally because a static final field must be assigned on every path; if
            // loading failed it becomes null and the RuntimeException then makes class
            // initialisation fail, so the class cannot be used afterwards.
            outputStreamClass = cls;
        }
    }

    public SmbFileOutputStreamWrapper(SmbFileWrapper smbFileWrapper, boolean b) throws SmbException, MalformedURLException, UnknownHostException
    {
        try
        {
            // The constructor is looked up with smbFileWrapper.smbFileClass as first parameter
            // type, which matches only because both classes come from JcifsLoader's cached loader;
            // b is passed unchanged as the boolean argument.
            outputStream = outputStreamClass.getConstructor(smbFileWrapper.smbFileClass, boolean.class).newInstance(smbFileWrapper.smbFile, b);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
            // Makes sure the constructor ends in an exception even if logOrRethrow returns,
            // leaving outputStream unassigned.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void write(int b) throws IOException
    {
        try
        {
            outputStreamClass.getMethod("write", int.class).invoke(outputStream, b);
        }
        catch (Exception e)
        {
            // Errors of the invoked method arrive wrapped
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            // Unwrapping lets callers see the library's IOException; reflection errors and runtime
            // exceptions are only printed, and the call returns normally.
            if (cause instanceof IOException)
                throw ((IOException) cause);
            e.printStackTrace();
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException
    {
        try
        {
            // Overriding the array form sends the whole range in one call; OutputStream's default
            // would call write(int), one reflective call per byte.
            outputStreamClass.getMethod("write", byte[].class, int.class, int.class).invoke(outputStream, bytes, offset, length);
        }
        catch (Exception e)
        {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (cause instanceof IOException)
                throw ((IOException) cause);
            e.printStackTrace();
        }
    }

    @Override
    public void flush() throws IOException
    {
        try
        {
            outputStreamClass.getMethod("flush").invoke(outputStream);
        }
        catch (Exception e)
        {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (cause instanceof IOException)
                throw ((IOException) cause);
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            // close follows the same rule: only an IOException cause is rethrown, so a failed
            // close of another kind returns normally.
            outputStreamClass.getMethod("close").invoke(outputStream);
        }
        catch (Exception e)
        {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (cause instanceof IOException)
                throw ((IOException) cause);
            e.printStackTrace();
        }
    }
}
