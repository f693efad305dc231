/*
 * Gives the rest of the file manager one WebDAV entry point, whether or not an implementation
 * class is present. INST is filled once, at class initialization, by reflectively reading the
 * static INST field of com.fenlerel.networking.WebDavImpl. If that fails for any reason, the stack
 * trace is printed and a plain WebDavBridge is used instead. That plain object's methods return
 * null, do nothing, or throw UnsupportedOperationException, so callers must cope with those
 * results.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;
import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.WebDavServer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.office.filesList.IListEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WebDavBridge
{
    public static final WebDavBridge INST = loadImpl();

    /**
     * Protected so that an implementation can subclass this class and override the methods below.
     */
    protected WebDavBridge()
    {
    }

    private static WebDavBridge loadImpl()
    {
        WebDavBridge inst;
        try
        {
            // get(null) reads a static field. A missing class, a missing field, or a value that is
            // not a WebDavBridge all end in the catch.
            inst = (WebDavBridge) Class.forName("com.fenlerel.networking.WebDavImpl").getField("INST").get(null);
        } catch (Exception e)
        {
            e.printStackTrace();
            inst = new WebDavBridge();
        }
        return inst;
    }

    public List<LocationInfo> getLocationInfo(final Uri uri)
    {
        return null;
    }
    public IListEntry getEntry(final Uri uri)
    {
        return null;
    }
    public DirFragment getFragment()
    {
        return null;
    }
    public Uri getExtUri(Uri extUri, WebDavServer server)
    {
        return null;
    }

    public void delete(Uri originUri, WebDavServer dav)
    {
        // The base object cannot delete; only an overriding implementation can.
        throw new UnsupportedOperationException();
    }

    public List<IListEntry> enumFolder(Uri currentPath, WebDavServer server) throws IOException
    {
        return null;
    }

    public InputStream openFile(Uri path)
    {
        // Likewise, opening files needs an overriding implementation.
        throw new UnsupportedOperationException();
    }


    public IListEntry createFolder(Uri targetFolder, String name, WebDavServer server)
    {
        return null;
    }

    public void addServer(Fragment f)
    {
    }

    public DirFragment getServerFragment()
    {
        return null;
    }
}
