/*
 * Wraps a library SmbFile that lives in the class loader from JcifsLoader, so every operation goes
 * through reflection: each constructor loads the SmbFile class from that loader and either builds
 * a new instance or adopts an existing one, and each method looks up the matching SmbFile method
 * by name and invokes it on the held instance. Failures go to SmbException.logOrRethrow; when that
 * returns, methods fall back to false, 0, an empty array or null, while getName and getPath only
 * print the error and return an empty string.
 */
package e.k.m0.smb;

import android.net.Uri;

import com.fenlerel.jcifs.smb.SmbException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public class SmbFileWrapper
{
    /**
     * Both fields stay null when a constructor fails and logOrRethrow returns; each method then
     * meets a NullPointerException, which its own catch handles like any other failure.
     */
    public Class<?> smbFileClass = null;
    public Object smbFile = null;

    public SmbFileWrapper(SmbFileWrapper parent, String name) throws MalformedURLException, UnknownHostException, SmbException
    {
        try
        {
            ClassLoader classLoader = JcifsLoader.getJcifsClassLoader(null);
            smbFileClass = classLoader.loadClass("jcifs.smb.SmbFile");
            // The child is created relative to parent.smbFile; a null parent ends in a
            // NullPointerException passed to logOrRethrow.
            smbFile = smbFileClass.getConstructor(smbFileClass, String.class).newInstance(parent.smbFile, name);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
    }

    public SmbFileWrapper(Uri uri) throws MalformedURLException, SmbException
    {
        // The URI is used in its string form, so the library parses it exactly as the string
        // constructor would.
        this(uri.toString());
    }

    public SmbFileWrapper(String path) throws MalformedURLException, SmbException
    {
        try
        {
            ClassLoader classLoader = JcifsLoader.getJcifsClassLoader(null);
            smbFileClass = classLoader.loadClass("jcifs.smb.SmbFile");
            smbFile = smbFileClass.getConstructor(String.class).newInstance(path);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
    }

    public SmbFileWrapper(String path, NtlmAuthWrapper ntlmAuthWrapper) throws MalformedURLException, SmbException
    {
        try
        {
            ClassLoader classLoader = JcifsLoader.getJcifsClassLoader(null);
            smbFileClass = classLoader.loadClass("jcifs.smb.SmbFile");
            // The constructor signature uses the authentication class loaded by NtlmAuthWrapper,
            // which matches only because both come from the same cached loader.
            smbFile = smbFileClass.getConstructor(String.class, ntlmAuthWrapper.authClass).newInstance(path, ntlmAuthWrapper.authObject);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
    }

    public SmbFileWrapper(String url, String baseUrl) throws SmbException
    {
        try
        {
            ClassLoader classLoader = JcifsLoader.getJcifsClassLoader(null);
            smbFileClass = classLoader.loadClass("jcifs.smb.SmbFile");
            smbFile = smbFileClass.getConstructor(String.class, String.class).newInstance(url, baseUrl);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
    }

    // Wraps an already created jcifs SmbFile instance
    public SmbFileWrapper(Object smbFileCopy)
    {
        try
        {
            ClassLoader classLoader = JcifsLoader.getJcifsClassLoader(null);
            smbFileClass = classLoader.loadClass("jcifs.smb.SmbFile");
            // No new remote object is created; listFiles uses this to wrap entries the library
            // already returned. If the class cannot be loaded, the error is only printed and both
            // fields stay null.
            this.smbFile = smbFileCopy;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void delete() throws SmbException
    {
        try
        {
            smbFileClass.getMethod("delete").invoke(smbFile);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
    }

    public boolean exists() throws SmbException
    {
        try
        {
            // A null Boolean from the call counts as false, the same result given when
            // logOrRethrow returns.
            Boolean result = (Boolean)smbFileClass.getMethod("exists").invoke(smbFile);
            if (result != null)
                return result;
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
        return false;
    }

    public InputStream getInputStream() throws IOException
    {
        InputStream result = null;
        try
        {
            result = (InputStream)smbFileClass.getMethod("getInputStream").invoke(smbFile);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }

        // Null when logOrRethrow returns normally.
        return result;
    }

    public String getName()
    {
        try
        {
            String name = (String)smbFileClass.getMethod("getName").invoke(smbFile);
            if (name != null)
                return name;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public String getPath()
    {
        try
        {
            String path = (String)smbFileClass.getMethod("getPath").invoke(smbFile);
            if (path != null)
                return path;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isDirectory() throws SmbException
    {
        try
        {
            Boolean result = (Boolean)smbFileClass.getMethod("isDirectory").invoke(smbFile);
            if (result != null)
                return result;
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
        return false;
    }

    public long lastModified() throws SmbException
    {
        try
        {
            // 0 stands for both a missing value and a failure, so it cannot be told apart from a
            // real value of 0.
            Long value = (Long)smbFileClass.getMethod("lastModified").invoke(smbFile);
            if (value != null)
                return value;
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
        return 0;
    }

    public long length() throws SmbException
    {
        try
        {
            Long result = (Long)smbFileClass.getMethod("length").invoke(smbFile);
            if (result != null)
                return result;
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
        return 0;
    }

    public String[] list() throws SmbException
    {
        try
        {
            String[] result = (String[])smbFileClass.getMethod("list").invoke(smbFile);
            if (result != null)
                return result;
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
        // A fresh empty array, never null, is returned on failure or a null listing.
        return new String[0];
    }

    public SmbFileWrapper[] listFiles() throws SmbException
    {
        // Starts empty, so a null or empty listing, or a failure that logOrRethrow lets pass,
        // returns a zero-length array; for three entries the result holds three wrappers in
        // listing order.
        SmbFileWrapper[] result = new SmbFileWrapper[0];
        try
        {
            Object[] smbFiles = (Object[])smbFileClass.getMethod("listFiles").invoke(smbFile);

            if (smbFiles != null && smbFiles.length > 0)
            {
                result = new SmbFileWrapper[smbFiles.length];
                int i = 0;
                for (Object smbFile : smbFiles)
                {
                    SmbFileWrapper pair = new SmbFileWrapper(smbFile);
                    result[i] = pair;
                    i++;
                }
            }
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
        return result;
    }

    public void mkdir() throws SmbException
    {
        try
        {
            smbFileClass.getMethod("mkdir").invoke(smbFile);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
    }

    public void renameTo(SmbFileWrapper file) throws SmbException
    {
        try
        {
            // The target wrapper's SmbFile is passed, and the method is looked up with
            // smbFileClass as parameter type, which matches only for instances from the same
            // loader.
            smbFileClass.getMethod("renameTo", smbFileClass).invoke(smbFile, file.smbFile);
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }
    }
}
