/*
 * Implements SMB file operations for a file manager through one shared instance: building file
 * handles from URIs, listing and creating folders, opening and uploading files, and computing the
 * local IPv4 address range to scan for servers. Most Uri-based operations go through getAuthFile,
 * which separates credentials embedded in the URI from the URL. They wrap the resulting handles in
 * SmbFileListEntry objects that carry the same parsed credentials. A URI with an empty authority
 * stands for the server list rather than a share. The instance also holds one NtlmAuthWrapper,
 * which login or setAuthentication sets and getList uses.
 */
package com.fenlerel.networking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import app.core2.BaseApplication;
import com.fenlerel.jcifs.smb.SmbException;
import com.fenlerel.jcifs.smb.SmbSessionLogon;
import com.fenlerel.libfilemng.entry.SmbFileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.dialog.SmbServerDialog;
import com.fenlerel.libfilemng.fragment.samba.IpSubnet;
import com.fenlerel.libfilemng.fragment.samba.SmbDirFragment;
import com.fenlerel.libfilemng.fragment.samba.SmbServerFragment;
import com.fenlerel.util.FileUtils;

import app.accounts.files.FileEntry;
import app.backup.FileManagerUtils;
import e.k.m0.smb.NtlmAuthWrapper;
import e.k.m0.smb.SmbFileOutputStreamWrapper;
import e.k.m0.smb.SmbFileWrapper;
import e.k.p0.p3.smb.SmbCredentials;
import e.k.p0.p3.smb.SmbFacade;
import e.k.p0.p3.smb.SmbNetworkLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

public class SmbImpl extends SmbFacade {
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final SmbImpl INST = new SmbImpl();

    /**
     * Null until login or setAuthentication runs; getList builds its handles with it.
     */
    private NtlmAuthWrapper authentication;

    private SmbImpl() {
    }

    /**
     * Builds a listing entry from getAuthFile's handle and attaches the credentials parsed from
     * the same URI.
     */
    public static FileEntry getAuthEntry(Uri authority) {
        SmbFileWrapper f = getAuthFile(authority);
        SmbFileListEntry entry = new SmbFileListEntry(f);
        entry.setCredentials(FileManagerUtils.parseCredentials(authority));
        return entry;
    }

    /**
     * When the URI carries user info, it is removed from the URL and passed separately through an
     * NtlmAuthWrapper. Otherwise the URI is used as is. Any exception is logged and null
     * is returned, so callers must check for null.
     */
    public static SmbFileWrapper getAuthFile(Uri authority) {
        try {
            SmbCredentials credentials = FileManagerUtils.parseCredentials(authority);
            SmbFileWrapper f;
            if (credentials != null) {
                String urlCredentialsLess = FileManagerUtils.withHostAuthority(authority).toString();
                NtlmAuthWrapper authWrapper = new NtlmAuthWrapper(urlCredentialsLess, credentials.username, credentials.password);
                f = new SmbFileWrapper(urlCredentialsLess, authWrapper);
            } else {
                f = new SmbFileWrapper(authority);
            }
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first three octets of the given address as "a.b.c.".
     */
    private static String getIPsubnet(int ipsubnet) {
        StringBuffer sb = new StringBuffer();

        // Masking with 0xff takes the lowest byte first, so 0x0101A8C0 gives "192.168.1.", with
        // the low byte 0xC0 as the first octet.
        sb.append(ipsubnet & 0xff).append('.');
        ipsubnet = ipsubnet >>> 8;
        sb.append(ipsubnet & 0xff).append('.');
        ipsubnet = ipsubnet >>> 8;
        sb.append(ipsubnet & 0xff).append('.');

        return sb.toString();
    }

    /**
     * Runs the range computation on an AsyncTask and then waits on task.get(), so the caller
     * receives the finished array. It returns an empty array when the active network is mobile or
     * when anything in the computation or the wait throws.
     */
    public static String[] getLocalAddresses() {
        String[] retVal = new String[0];
        AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {
            @Override
            @SuppressLint("NewApi")
            protected String[] doInBackground(Void... params) {
                return computeLocalRange();
            }

            @SuppressLint("NewApi")
            private String[] computeLocalRange() {
                String[] retZero = new String[0];
                try {
                    ConnectivityManager connManager = (ConnectivityManager)
                            BaseApplication.get().
                                    getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getActiveNetworkInfo();
                    // Any active network other than mobile goes on to use the Wi-Fi DHCP info. A
                    // null active network throws here and is caught below, which gives an empty
                    // array.
                    if (mWifi.getType() != ConnectivityManager.TYPE_MOBILE) {
                        final WifiManager manager = (WifiManager) BaseApplication.get().getSystemService(Context.WIFI_SERVICE);
                        final DhcpInfo dhcp = manager.getDhcpInfo();
                        // Starts from the DHCP address in dotted form. The loop below replaces it
                        // with a CIDR string when the interface reports an IPv4 address.
                        String strIpAddress = ipAddressToString(dhcp.ipAddress);
                        try {
                            List<InterfaceAddress> ifAdresses = NetworkInterface.getByInetAddress(InetAddress.getByName(strIpAddress)).getInterfaceAddresses();
                            // Each IPv4 interface address overwrites strIpAddress, so the last one
                            // in the list wins.
                            for (InterfaceAddress iface : ifAdresses) {
                                if (iface.getAddress() instanceof Inet4Address) {
                                    strIpAddress = iface.getAddress().toString()
                                            + "/" + iface.getNetworkPrefixLength();
                                    strIpAddress = strIpAddress.substring(1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The range comes from the CIDR string. The DHCP netmask only decides, in
                        // getRange, whether to return just the local address.
                        IpSubnet subnet = new IpSubnet(strIpAddress);
                        IpSubnet.Info range = subnet.new Info();
                        String strIpNetmask = ipAddressToString(dhcp.netmask);
                        String strLocalAddress = ipAddressToString(dhcp.ipAddress);
                        return getRange(range, strIpNetmask, strLocalAddress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return retZero;
            }
        }.execute(null, null);
        try {
            retVal = task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public static String[] getRange(IpSubnet.Info range, String strIpNetmask, String strLocalAddress) {
        if (range != null) {
            if (strIpNetmask.equals("255.255.255.255")) {
                String[] ret = new String[1];
                ret[0] = strLocalAddress;
                return ret;
            } else {
                String[] ret = new String[range.getAddressCount()];
                int ind = 0;
                for (int i = range.getLowAddress(); i <= range.getHighAddress(); i++) {
                    ret[ind] = IpSubnet.format(IpSubnet.toOctets(i));
                    ++ind;
                }
                return ret;
            }
        }
        return null;
    }

    private static String ipAddressToString(int ipAddress) {
        StringBuffer sb = new StringBuffer();
        sb.append(ipAddress & 0xff).append('.');
        ipAddress = ipAddress >>> 8;
        sb.append(ipAddress & 0xff).append('.');
        ipAddress = ipAddress >>> 8;
        sb.append(ipAddress & 0xff).append('.');
        ipAddress = ipAddress >>> 8;
        sb.append(ipAddress & 0xff);
        return sb.toString();
    }

    public static void test() {
        String ipAddr = "";
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            ipAddr = localHost.getAddress().toString();
            ipAddr = localHost.getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            InetAddress address1 = InetAddress.getByName(ipAddr);
            byte[] rawAddress = address1.getAddress();
            String sAddr = "";
            for (int i = 0; i < rawAddress.length; i++) {
                if (i > 0)
                    sAddr += ".";
                sAddr += rawAddress[i];
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void addServer(Fragment fragment) {
        SmbServerDialog.newInstance((Serializable) null).showFromFragment(fragment);
    }

    @Override
    public FileEntry createFolder(Uri parentDir) {
        SmbFileWrapper f = getAuthFile(parentDir);
        if (f == null)
            return null;
        try {
            f.mkdir();
        } catch (SmbException e) {
            e.printStackTrace();
            return null;
        }
        SmbFileListEntry entry = new SmbFileListEntry(f);
        entry.setCredentials(FileManagerUtils.parseCredentials(parentDir));
        return entry;
    }

    @Override
    public FileEntry[] enumFolder(Uri path) {
        // An empty authority lists servers found on the network instead of a folder.
        if (TextUtils.isEmpty(path.getAuthority())) {
            List<FileEntry> serverEntries = SmbNetworkLoader.listServers(true, true);
            return serverEntries.toArray(new FileEntry[serverEntries.size()]);
        }

        try {
            Uri searchUri = path;
            // The listing uses the folder form of the URL, ending in "/". Each child entry gets
            // the credentials parsed from the original path.
            if (!path.toString().endsWith("/"))
                searchUri = Uri.parse(path.toString() + "/");
            // If getAuthFile returns null, the next call throws and the catch returns null, as for
            // any listing failure.
            SmbFileWrapper f = getAuthFile(searchUri);
            SmbFileWrapper[] smbFiles = f.listFiles();
            FileEntry[] ret = new FileEntry[smbFiles.length];
            for (int i = 0; i < smbFiles.length; i++) {
                SmbFileListEntry smbFile = new SmbFileListEntry(smbFiles[i]);
                smbFile.setCredentials(FileManagerUtils.parseCredentials(path));
                ret[i] = smbFile;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public NtlmAuthWrapper getAuthentication() {
        return authentication;
    }

    @Override
    public DirFragment getDirFragment() {
        return new SmbDirFragment();
    }

    @Override
    public FileEntry getEntryByUri(Uri authority, int snippetLevel) {
        try {
            return new SmbFileListEntry(new SmbFileWrapper(authority));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns only the child names. The handle uses the shared authentication field rather than
     * credentials from a URI, so login or setAuthentication should run first.
     */
    public LinkedList<String> getList(String Uri) throws IOException {
        LinkedList<String> list = new LinkedList<String>();
        SmbFileWrapper f = new SmbFileWrapper(Uri, authentication);
        SmbFileWrapper[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
            list.add(files[i].getName());
        }
        return list;
    }

    @Override
    public List<LocationInfo> getLocationInfo(Uri uri) {
        // An empty authority means the server list, whose breadcrumbs are the default locations.
        // Otherwise the breadcrumbs are built from the path.
        if (TextUtils.isEmpty(uri.getAuthority())) {
            return SmbServerFragment.getDefaultLocations();
        } else {
            return SmbDirFragment.buildBreadcrumbs(uri);
        }
    }

    @Override
    public DirFragment getServerFragment() {
        return new SmbServerFragment();
    }

    /**
     * The credentials are stored before logging on, so they stay set even if logon throws
     * SmbException.
     */
    public void login(String domain, String username, String password) throws SmbException {
        setAuthentication((new NtlmAuthWrapper(domain, username, password)));

        SmbSessionLogon.logon(domain, this.authentication);
    }

    @Override
    public InputStream openFile(Uri uri) throws IOException {
        SmbFileWrapper smbFile = getAuthFile(uri);
        // Returns null, not an exception, when the handle cannot be built.
        return smbFile == null ? null : smbFile.getInputStream();
    }

    public void setAuthentication(NtlmAuthWrapper authentication) {
        this.authentication = authentication;

    }

    @Override
    public FileEntry uploadFile(Uri toFolderUri, String fileName, InputStream src) throws IOException {
        Uri searchUri = toFolderUri;
        if (!toFolderUri.toString().endsWith("/")) {
            // Appending an empty segment makes the built URI end with "/".
            searchUri = toFolderUri.buildUpon().appendPath("").build();
        }
        SmbFileWrapper smbFile = getAuthFile(searchUri);
        if (smbFile == null)
            throw new IOException("Cannot open folder " + toFolderUri);
        SmbFileWrapper file = new SmbFileWrapper(smbFile, fileName);
        // An existing file is deleted first, then created empty through reflection on the wrapped
        // class's createNewFile. A failure there is passed to SmbException.logOrRethrow.
        if (file.exists())
            file.delete();
        try {
            file.smbFileClass.getMethod("createNewFile").invoke(file.smbFile);
        } catch (Exception e) {
            SmbException.logOrRethrow(e);
        }
        OutputStream os = new SmbFileOutputStreamWrapper(file, false);
        try {
            // Copies in 4096-byte chunks until read returns -1. The output stream is closed in
            // finally even if a read or write throws.
            byte[] buf = new byte[4096];
            int numread;
            while (true) {
                numread = src.read(buf);
                if (numread == -1)
                    break;
                os.write(buf, 0, numread);
            }
            FileEntry added = new SmbFileListEntry(file);

            return added;
        } finally {
            os.close();
        }
    }

    @Override
    public void uploadStream(String src, InputStream nameValuePairs) throws IOException {
        try {
            SmbFileWrapper dst = new SmbFileWrapper(src);
            OutputStream os = null;
            try {
                os = new SmbFileOutputStreamWrapper(dst, false);
                FileUtils.copyStream(nameValuePairs, os);
            } finally {
                if (os != null) {
                    try {
                        os.flush();
                    } finally {
                        os.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
