/*
 * Provides FTP and FTPS file access: listing folders, reading file details, streaming downloads,
 * uploading, creating folders and deleting. Connections come from openClientToHost, which builds a
 * client, sets its timeout and encoding, and passes it to connectClient to connect and log in.
 * Listings and detail lookups reuse clients cached in the shared ftpClients map through
 * getFtpClient. Deletes, downloads, folder creation and uploads open their own connection for the
 * work and close it afterwards; a download's connection is closed by the returned stream. Saved
 * server records from ServerDatabase supply port, credentials, mode and encoding; without one,
 * these come from the URI or from defaults.
 */
package com.fenlerel.networking;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.main.filemng.fragment.ftp.FtpApi;
import app.main.filemng.fragment.ftp.FtpServerLoader;
import app.files.misc.ServerDatabase;
import app.tasks.BgThread;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.entry.FtpEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.dialog.FtpServerDialog;
import com.fenlerel.libfilemng.fragment.ftp.FtpDirFragment;
import com.fenlerel.libfilemng.fragment.ftp.FtpServerFragment;
import com.fenlerel.office.exceptions.AccessDeniedException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.FTPReply;

import org.apache.commons.net.ftp.FTPFile;

public class FtpImpl extends FtpApi
{
    /**
     * The single shared instance; the private constructor prevents any other from being made.
     */
    public static final FtpImpl INST = new FtpImpl();
    private static final String TAG = "FtpImpl";

    /**
     * Cache of logged-in clients shared by every caller, keyed as built in getFtpClient; each read
     * or change of it is done inside synchronized (ftpClients).
     */
    private static HashMap<String, FTPClient> ftpClients = new HashMap<>();

    private FtpImpl() {
    }

    /**
     * Connects and logs in only when isConnected() reports false; a client that is already connected is
     * returned untouched, so its login and mode are never redone. On failure it throws, after
     * closing the client.
     */
    private static void connectClient(FTPClient ftpClient, Uri uri, FtpServer ps) throws Exception
    {
        if (ftpClient.isConnected())
            return;

        String msg = "Client not connected. Server: " + ps;

        int port;
        if (ps != null) {
            port = ps.port;
        } else {
            if (uri.getPort() != -1)
                port = uri.getPort();
            else
                port = 21;
        }

        InetAddress inetAddress = InetAddress.getByName(uri.getHost());
        // The connect timeout is set by openClientToHost to 30000 ms, so connecting waits at most 30 s.
        ftpClient.connect(inetAddress, port);
        // A non-2xx greeting after connecting means the server refused, so the socket is closed
        // before throwing.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            ftpClient.disconnect();
            throw new RemoteFileNotFoundException("FTP server refused connection.");
        }

        // login
        String password = null;
        // The password is the text after the last colon of the URI's user info, so "bob:pw" gives
        // "pw"; user info without a colon leaves the password null.
        String userInfo = uri.getEncodedUserInfo();
        String userName = "anonymous";
        if (userInfo != null && userInfo.contains(":")) {
            password = userInfo.substring(userInfo.lastIndexOf('\u003A') + 1);
        }
        if (userInfo == null) {
            userInfo = "anonymous";
            password = "user.name@" + InetAddress.getLocalHost().getHostName();
        }
        // A saved server's guest flag or stored user and password replace anything taken from the
        // URI.
        if (ps != null) {
            if (ps.guest) {
                userName = "anonymous";
                password = "user.name@" + InetAddress.getLocalHost().getHostName();
            } else {
                userName = ps.user;
                password = ps.pass;
            }
        } else {
            // Without a saved server the user name is the text before the last colon, so "bob:pw"
            // gives "bob", and with no user info it is "anonymous".
            userName = userInfo.contains(":") ? userInfo.substring(0, userInfo.lastIndexOf(':')) : userInfo;
        }

        // Login succeeds when USER alone gets a 2xx reply, or when it gets a 3xx reply and the
        // following PASS gets a 2xx reply; any other outcome closes the client and throws.
        ftpClient.sendCommand("USER", userName);
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
                && (!FTPReply.isPositiveIntermediate(ftpClient.getReplyCode())
                        || !FTPReply.isPositiveCompletion(ftpClient.sendCommand("PASS", password)))) {
            shutdownQuietly(ftpClient);
            throw new RemoteFileNotFoundException("Login failed");
        }

        // The connection mode is set only for saved servers: local active for Active, local passive
        // otherwise.
        if ( ps != null )  {
            if ( ps.conn == FtpServer.ConnectionMode.Active ) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
        }

        // Commons Net sends keepalive NOOPs on the control connection at this interval, here two
        // minutes, while a file transfer is running.
        ftpClient.setControlKeepAliveTimeout(java.time.Duration.ofMillis(2 * 60 * 1000));
    }

    /**
     * Always builds a new, uncached client. FTPS servers get FTPSClient with the implicit-encryption
     * flag. The encoding falls back to UTF-8 when there is no server record or its encoding is
     * empty.
     */
    private static FTPClient openClientToHost(Uri hostUri, FtpServer ps)
            throws Exception
    {
        FTPClient die;
        // Only saved servers marked FTPS get an FTPSClient; a URI with no saved record always gets
        // plain FTP.
        if (ps != null && ps.type == NetworkServer.Type.FTPS) {
            die = new FTPSClient(ps.crypt == FtpServer.EncryptionMode.Implicit);
        } else {
            die = new FTPClient();
        }

        die.setConnectTimeout(30000);
        // The control encoding is set before connectClient runs, so the login commands and every
        // later path name use it.
        if ( ps != null && ( !ps.encoding.equalsIgnoreCase("") ) ) {
            die.setControlEncoding(ps.encoding);
        } else {
            die.setControlEncoding("UTF-8");
        }
        connectClient(die, hostUri, ps);
        return die;
    }

    /**
     * Accepts null. Each step has its own try, so disconnect() still runs when logout() throws. Errors
     * are printed and never rethrown.
     */
    private static void shutdownQuietly(FTPClient ftpClient) {
        if (ftpClient == null)
            return;

        try {
            ftpClient.logout();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try {
            ftpClient.disconnect();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void addServer(Fragment fragment)  {
        // Passing null opens the dialog with no existing server record, for entering a new server.
        FtpServerDialog dlg = FtpServerDialog.newInstance(null);
        dlg.showFromFragment(fragment);
    }

    /**
     * Closes every cached client on a background thread, so logout and disconnect never block the
     * caller.
     */
    public void closeAll() {

        BgThread bgThread = new BgThread(
                () -> {
                    // Holding the map's lock keeps getFtpClient from adding or handing out a
                    // client while the cache is being emptied.
                    synchronized (ftpClients) {
                        Iterator<Map.Entry<String, FTPClient>> iter;

                        for (iter = ftpClients.entrySet().iterator(); iter.hasNext(); )
                        {
                            Map.Entry<String, FTPClient> entry = iter.next();

                            shutdownQuietly(entry.getValue());
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while looping over the map.
                            iter.remove();
                        }
                    }
                }
        );
        bgThread.start();
    }

    /**
     * The cache is keyed by host, with port and user added for saved servers, so this closes every
     * client for that host whatever port or user the URI names. The host is read before the thread starts.
     */
    public void closeFtpClient(Uri uri) {

        // Requiring an exact match or the prefix host + ":" means host "files" closes "files" and
        // "files:21:false:bob" but leaves "filesrv" open.
        final String host = uri.getHost();
        String busyMsg = "Closing connection to: " + uri;
        BgThread bgThread = new BgThread(
                () -> {
                    synchronized (ftpClients) {
                        Iterator<Map.Entry<String, FTPClient>> iter = ftpClients.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, FTPClient> entry = iter.next();
                            if (entry.getKey().equals(host) || entry.getKey().startsWith(host + ":")) {
                                shutdownQuietly(entry.getValue());
                                iter.remove();
                            }
                        }
                    }
                }
        );
        bgThread.start();
    }

    /**
     * The entry keeps the given client, so later operations on it use that same connection; path
     * is the parent folder's URI string.
     */
    public FtpEntry createEntryFromDetails(FTPFile ftpFile, FTPClient ftpClient, FtpServer ps, String path)
    {
        FtpEntry entry = new FtpEntry(ftpFile);
        entry.setFtpClient(ftpClient);
        entry.setServer(ps);
        entry.setPath(path);
        return entry;
    }

    /**
     * Uses its own connection and closes it afterwards. RMD removes a directory and DELE removes a
     * file. The method either returns true or throws: the connection's error (checked ones as
     * NetworkException, which the caller passes on) or AccessDeniedException carrying the path.
     */
    public boolean deleteFile(FtpServer ps, Uri uri, boolean isDirectory) throws Exception
    {
        boolean success = false;
        FTPClient ftpClient = null;
        try {
            ftpClient = openClientToHost(uri, ps);
        } catch (Exception e) {
            e.printStackTrace();
            // Unchecked exceptions pass through unchanged, while checked ones are wrapped so
            // callers see a NetworkException.
            throw e instanceof RuntimeException ? (RuntimeException) e : new NetworkException(e);
        }

        try {
            String path = uri.getPath();
            int reply;
            if (isDirectory) {
                reply = ftpClient.sendCommand("RMD", uri.getPath());
            } else {
                reply = ftpClient.sendCommand("DELE", uri.getPath());
            }
            // Only a 2xx reply counts as deleted; a 4xx or 5xx reply, or an exception from
            // sendCommand, leaves success false.
            success = FTPReply.isPositiveCompletion(reply);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The connection is closed before the AccessDeniedException is thrown, so it does not stay
        // open on failure.
        shutdownQuietly(ftpClient);
        if (!success)
            throw new AccessDeniedException(uri.getPath());
        return success;
    }

    @Override
    public FileEntry[] enumFolder(Uri uri)
    {
        // A URI with no authority is the FTP root, whose contents are the saved servers rather
        // than a remote listing.
        if (TextUtils.isEmpty(uri.getAuthority()))
        {
            List<FileEntry> ftpServers = FtpServerLoader.listServers();
            List<FileEntry> network = FtpServerLoader.listServers();
            FileEntry[] arr = new FileEntry[ftpServers.size()];
            return network.toArray(arr);
        }

        ArrayList<FileEntry> dieBuf = new ArrayList<>();
        ServerDatabase serverDatabase = ServerDatabase.instance;

        FtpServer ps = null;
        try
        {
            // A lookup failure is only printed and ps stays null, so the URI is then handled as an
            // unsaved server.
            ps = (FtpServer) serverDatabase.findServerByUri(uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (ps != null) {
            try {
                // Server parameters are removed only when a saved record matched, so the path
                // passed to LIST and the parent URI string are free of them.
                uri = ServerDatabase.stripServerParams(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String parentUri = uri.toString();
        FTPClient ftpClient = null;

        try {
            // If no client can be had, the method returns an empty array instead of throwing.
            ftpClient = getFtpClient(uri, ps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ftpClient != null) {
            FTPFile[] ftpFiles = new FTPFile[0];

            try {
                // A listing error keeps the empty array set above, so the result is empty rather
                // than partial.
                ftpFiles = ftpClient.listFiles(uri.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < ftpFiles.length; ++i) {
                FTPFile ftpFile = ftpFiles[i];
                // Null elements from the listing are skipped; every entry created shares the
                // cached client.
                if (ftpFile != null)
                    dieBuf.add(createEntryFromDetails(ftpFile, ftpClient, ps, parentUri));
            }
        }

        FileEntry[] dies = new FileEntry[dieBuf.size()];
        dies = dieBuf.toArray(dies);
        return dies;
    }

    /**
     * One client is cached per host, and for saved servers per port and user too. A cached client for which j() is false is replaced by a
     * freshly connected one before being returned.
     */
    public FTPClient getFtpClient(Uri hostUri, FtpServer p_s) throws Exception
    {
        FTPClient ftpClient;
        String host = hostUri.getHost();
        // For a saved server on port 21 with user "bob" and guest off, host "files" becomes the
        // key "files:21:false:bob", so different accounts on one host get separate clients.
        if (p_s != null)
            host = host + ":" + p_s.port + ":" + p_s.guest + ":" + p_s.user;
        // Connecting happens while the lock is held, so a slow connect makes other threads wait
        // for the cache.
        synchronized (ftpClients) {
            if (ftpClients.containsKey(host)) {
                ftpClient = ftpClients.get(host);
                // A cached client that has lost its connection is dropped and replaced by a new
                // login under the same key.
                if (!ftpClient.isConnected()) {
                    ftpClients.remove(host);
                    ftpClient = openClientToHost(hostUri, p_s);
                    ftpClients.put(host, ftpClient);
                }
            } else {
                ftpClient = openClientToHost(hostUri, p_s);
                ftpClients.put(host, ftpClient);
            }
            return ftpClient;
        }
    }

    @Override
    public DirFragment getFtpDirFragment() {
        return new FtpDirFragment();
    }

    @Override
    public FileEntry getFtpEntryByUri(Uri uri) {
        return new FtpEntry(uri.toString());
    }

    /**
     * Finds details for one remote path, using the given client or a cached one when null; any
     * failure, including having no client, returns null.
     */
    public FTPFile getFtpFileInfo(FtpServer ps, Uri fpUri, FTPClient ftpClient)
    {
        if (ftpClient == null) {
            try {
                ftpClient = getFtpClient(fpUri, ps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FTPFile ftpFile = null;
        try {
            String path = fpUri.getPath();
            // MLST is tried first; when it returns null the parent folder is listed and searched
            // by name instead.
            ftpFile = ftpClient.mlistFile(path);

            // Fall back to listing the directory and searching it by name
            if (ftpFile == null) {
                ftpFile = findAllFtpFiles(ftpClient, fpUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ftpFile = null;
        }

        if (ftpFile != null) {
            try {
                String fileName = fpUri.getLastPathSegment();
                // The name is replaced by the URI's last path segment, so the entry shows only the
                // file name whatever form the server returned.
                ftpFile.setName(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ftpFile;
    }

    /**
     * Retrieves the listing of the entry's folder and then does a linear search to find the FTPFile
     */
    private static FTPFile findAllFtpFiles(FTPClient ftpClient, Uri fpUri)
            throws Exception {

        FTPFile resulted = null;
        // java.io.File is used only to cut the last segment off the path, so "/a/b.txt" lists
        // "/a"; with no match the result is null.
        FTPFile[] ftpFiles = ftpClient.listFiles(new File(fpUri.getPath()).getParent());
        String targetName = fpUri.getLastPathSegment();
        for (FTPFile ftpFile : ftpFiles) {
            if (ftpFile.getName().equals(targetName)) {
                resulted = ftpFile;
                break;
            }
        }

        return resulted;
    }

    /**
     * Wraps an input stream for keeping track of read progress.
     */
    public static class ProgressInputStream extends InputStream {

        /**
         * totalSize is the divisor in updateProgress, so it must not be zero or the long division
         * throws ArithmeticException.
         */
        public long totalSize;
        public long bytesRead;
        public Object tag;

        public InputStream stream;
        /**
         * Last percentage recorded, raised only in steps of at least 10.
         */
        public long lastReportedPercent;
        /**
         * Set by getFtpInputStream; when present the stream owns this connection and close() shuts
         * it down.
         */
        public FTPClient ftpClient;

        public ProgressInputStream(InputStream stream, long size, Object tag) {
            this.stream = stream;
            this.totalSize = size;
            this.tag = tag;
        }

        @Override
        public int available() throws IOException {
            return stream.available();
        }

        /**
         * With totalSize 1000, reaching 105 bytes gives 10 percent; since 10 - 0 is at least 10,
         * lastReportedPercent becomes 10, and it next changes at 20.
         */
        public final void updateProgress() {
            long progress = (int) (bytesRead * 100 / totalSize);
            if (progress - lastReportedPercent < 10)
                return;

            lastReportedPercent = progress;
        }

        @Override
        public void close() throws IOException {
            if (stream != null)
                stream.close();

            if (ftpClient != null) {
                try {
                    // After retrieveFileStream, Commons Net needs completePendingCommand to read
                    // the transfer's final reply before the connection is reused or closed;
                    // failures here are ignored so shutdown still runs.
                    ftpClient.completePendingCommand();
                } catch (Exception ignored) {
                }
                shutdownQuietly(ftpClient);
            }
        }

        @Override
        public void mark(int readlimit) {
            stream.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return stream.markSupported();
        }

        @Override
        public int read() throws IOException {
            if (stream == null)
                throw new IOException("Trying to read null stream");
            // The single-byte read counts its byte before calling the wrapped stream.
            ++bytesRead;
            updateProgress();
            return stream.read();
        }

        @Override
        public synchronized void reset() throws IOException {
            stream.reset();
        }

        @Override
        public long skip(long arg0) throws IOException {
            return stream.skip(arg0);
        }


        @Override
        public int read(byte[] b) throws IOException {
            if (stream == null)
                throw new IOException("Trying to read null stream");
            // Counts whatever the wrapped stream reports for this call.
            int count = stream.read(b);
            bytesRead += count;
            updateProgress();
            return count;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (stream == null)
                throw new IOException("Trying to read null stream");
            int count = stream.read(b, off, len);
            bytesRead += count;
            updateProgress();
            return count;
        }
    }

    /**
     * Opens a dedicated, uncached connection for one download and returns it wrapped in
     * ProgressInputStream, which closes the connection when the stream is closed; on any failure
     * it returns null.
     */
    @Override
    public InputStream getFtpInputStream(FtpServer ps, Uri uri) {
        FTPClient ftpClient = null;
        InputStream is = null;
        if ( ps == null )  {
            // With no server given, the saved record is looked up from the URI; null means an
            // unsaved server.
            ps = (FtpServer) ServerDatabase.instance.findServerByUri(uri);
        }
        try
        {
            // If connecting fails, ftpClient stays null and the next block's call on it throws,
            // which is caught, so the method returns null.
            ftpClient = openClientToHost(uri, ps);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            // Binary type prevents ASCII line-ending conversion during the transfer.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            InputStream m_Stream = ftpClient.retrieveFileStream(uri.getPath());

            if (m_Stream != null) {
                is = new ProgressInputStream(m_Stream, 1000, "");
                ((ProgressInputStream)is).ftpClient = ftpClient;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a stream nothing else will close the connection, so it is shut down here;
        // shutdownQuietly accepts null.
        if (is == null)
            shutdownQuietly(ftpClient);
        return is;
    }

    @Override
    public DirFragment getFtpServerFragment() {
        return new FtpServerFragment();
    }

    /**
     * No authority means the FTP root, whose locations are listed by the server fragment;
     * otherwise the path is broken into location entries.
     */
    @Override
    public List<LocationInfo> getLocationInfo(Uri uri)
    {
        if (TextUtils.isEmpty(uri.getAuthority()))
        {
            return FtpServerFragment.ftpRootLocations();
        }
        else
        {
            return FtpDirFragment.buildPathInfos(uri, null);
        }
    }

    /**
     * Synchronized on the instance, so only one folder creation runs at a time; it returns the new
     * folder's entry, or null on any failure.
     */
    @Override
    public synchronized FtpEntry createFolder(FtpServer ps, Uri fpUri, final String name) {
        FtpEntry dieNew = null;
        FTPClient ftpClient = null;
        try {
            // Server parameters are stripped only when the record is looked up here; a caller that
            // passes ps supplies the URI as it should be used.
            if ( ps == null ) {
                ps = (FtpServer) ServerDatabase.instance.findServerByUri(fpUri);
                fpUri = ServerDatabase.stripServerParams(fpUri);
            }
            ftpClient = openClientToHost(fpUri, ps);
            fpUri.getPath();
            // MKD receives the parent path plus "/" plus the name, so parent "/docs" and name
            // "new" create "/docs/new".
            ftpClient.sendCommand("MKD", fpUri.getPath() + "/" + name);
            // Uri.withAppendedPath encodes the name as a path segment before the details are read
            // back over the same connection.
            Uri fileUri = Uri.withAppendedPath(fpUri, name);
            FTPFile ftpFile = getFtpFileInfo(ps, fileUri, ftpClient);
            dieNew = createEntryFromDetails(ftpFile, ftpClient, ps, fpUri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            dieNew = null;
        } finally {
            // The connection is closed in all cases, even though the returned entry still refers
            // to this client.
            shutdownQuietly(ftpClient);
        }
        return dieNew;
    }

    /**
     * Stores the stream at the folder URI plus fileName, or at the URI's own path when fileName is
     * null, then returns an entry for the stored file; connect or store failures propagate to the
     * caller.
     */
    @Override
    public FtpEntry uploadFile(Uri uri, final String fileName, final InputStream inputStream) throws Exception
    {
        FtpEntry die = null;
        ServerDatabase serverDatabase = ServerDatabase.instance;

        FtpServer ps = null;
        try
        {
            // As in enumFolder, a failed lookup leaves ps null and the URI is used as given.
            ps = (FtpServer)serverDatabase.findServerByUri(uri);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        if (ps != null) {
            try
            {
                uri = ServerDatabase.stripServerParams(uri);
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        }

        FTPClient ftpClient = null;
        Uri fpUri = uri;
        try
        {
            ftpClient = openClientToHost(uri, ps);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // The buffer size is set to 1024000 before the transfer starts.
            ftpClient.setBufferSize(1024000);
            if (fileName != null)
            {
                // storeFile returns false when the server rejects the upload, which is turned into
                // an IOException with a localized message; fpUri then points at the new file.
                if (!ftpClient.storeFile(uri.getPath() + "/" + fileName, inputStream))
                    throw new IOException(BaseApplication.get().getString(R.string.box_net_err_upload_failed));
                fpUri = Uri.withAppendedPath(uri, fileName);
            }
            else
            {
                // With no file name, the URI itself names the target file, and fpUri stays equal
                // to uri.
                if (!ftpClient.storeFile(uri.getPath(), inputStream))
                    throw new IOException(BaseApplication.get().getString(R.string.box_net_err_upload_failed));
            }

            // The NOOP runs after the transfer, before the upload connection is closed in finally.
            ftpClient.sendNoOp();
        }
        finally
        {
            shutdownQuietly(ftpClient);
        }

        // The upload connection is already closed, so file details are read through the cached
        // client for this host, which also becomes the entry's client.
        ftpClient = getFtpClient(uri, ps);
        die = createEntryFromDetails(getFtpFileInfo(ps, fpUri, ftpClient), ftpClient, ps, uri.toString());
        return die;
    }
}
