/*
 * Holds one process-wide SMB service object, INST, which is chosen once when the class loads. It
 * is the networking module's implementation if that can be loaded by reflection; otherwise it is
 * this base class, whose methods do nothing or return null. Callers go through INST and get null
 * results whenever the fallback is in use.
 */
package com.fenlerel.libfilemng.fragment.samba;

import android.net.Uri;
import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.fragment.DirFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.office.filesList.IListEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SmbServices
{
    public static final SmbServices INST = loadImpl();
    
    protected SmbServices()
    {
    }

    // Uses the networking module's implementation when it is present, otherwise this no-op one
    private static SmbServices loadImpl()
    {
        SmbServices services;
        try
        {
            // The named class must expose a public static field INST holding a SmbServices
            // subclass; get(null) reads that static field, and the protected constructor allows
            // the subclass to extend this one.
            services = (SmbServices) Class.forName("com.fenlerel.networking.SmbImpl").getField("INST").get(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            services = new SmbServices();
        }
        return services;
    }
    
    public void addServer(Fragment fragment)
    {
    }
    
    public IListEntry createFolder(Uri url)
    {
        return null;
    }

    public IListEntry[] enumFolder(Uri url)
    {
        return null;
    }

    public DirFragment getDirFragment()
    {
        return null;
    }
    
    public IListEntry getEntryByUri(Uri url, int va)
    {
        return null;
    }
    
    public List<LocationInfo> getLocationInfo(Uri url)
    {
        return null;
    }

    public DirFragment getServerFragment()
    {
        return null;
    }
    
    public InputStream openFile(Uri url)
    {
        return null;
    }
    
    public IListEntry uploadFile(Uri url, String archiveName, InputStream is) throws IOException
    {
        return null;
    }
    
    public void uploadStream(String url, InputStream is)
    {
    }
}
