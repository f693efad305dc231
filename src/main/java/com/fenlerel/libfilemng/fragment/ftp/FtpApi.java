/*
 * Resolves one shared FTP facade, INST, once when the class loads: loadImpl looks up a class by
 * name and reads its static INST field. If that lookup fails, it falls back to an instance of this
 * base class. Every method of the base class returns null or does nothing, so callers get null
 * results whenever the fallback is in use.
 */
package com.fenlerel.libfilemng.fragment.ftp;

import android.net.Uri;
import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.fragment.DirFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.office.filesList.IListEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FtpApi
{
    public final static FtpApi INST = loadImpl();

    private static FtpApi loadImpl()
    {
        FtpApi ret;
        try
        {
            // The cast needs the found INST to be an FtpApi subclass; a missing class, a missing
            // field or a failed cast all end up in the catch below.
            ret = (FtpApi) Class.forName("com.fenlerel.networking.FtpImpl").getField("INST").get(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = new FtpApi();
        }
        return ret;
    }

    /**
     * Protected so subclasses can extend it while other code goes through INST.
     */
    protected FtpApi()
    {
    }

    public IListEntry[] enumFolder(Uri url)
    {
        return null;
    }


    public List<LocationInfo> getLocationInfo(Uri rootUri)
    {
        return null;
    }

    public IListEntry createFolder(FtpServer forceServer, Uri parentUri, String folderName)
    {
        return null;
    }

    public void addServer(Fragment targetFragment)
    {
    }

    public IListEntry getFtpEntryByUri(Uri uri)
    {
        return null;
    }

    public DirFragment getFtpServerFragment()
    {
        return null;
    }

    public DirFragment getFtpDirFragment()
    {
        return null;
    }

    public InputStream getFtpInputStream(FtpServer forceServer, Uri uri)
    {
        return null;
    }

    public IListEntry uploadFile(Uri uri, String filename, InputStream is) throws IOException
    {
        return null;
    }
}
