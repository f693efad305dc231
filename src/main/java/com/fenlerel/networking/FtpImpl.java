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
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.tworowsmenutoolbar.R$color;

import java.io.BufferedInputStream;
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

import o.a.a.b.b.c_2;
import o.a.a.b.b.g_2;

import org.apache.commons.net.ftp.FTPFile;

public class FtpImpl extends FtpApi
{
    public static final FtpImpl INST = new FtpImpl();
    private static final String TAG = "FtpImpl";

    private static HashMap<String, c_2> ftpClients = new HashMap<>();

    private FtpImpl() {
    }

    /**
     * Connects and logs in only when j() reports false; a client for which j() is already true is
     * returned untouched, so its login and mode are never redone. On failure it throws, after
     * closing the client.
     */
    private static void connectClient(c_2 ftpClient, Uri uri, FtpServer ps) throws Exception
    {
        if (ftpClient.j())
            return;

        String msg = "Client not connected. Server: " + ps;

        // The port comes from the saved server record first, then from an explicit URI port, then
        // 21, the standard FTP control port.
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
        // Buffer sizes are applied only when they are not -1, and they must be set before connect
        // to take effect on the socket.
        ftpClient.c = ftpClient.f.createSocket();
        if (ftpClient.i != -1)
            ftpClient.c.setReceiveBufferSize(ftpClient.i);
        if (ftpClient.j != -1)
            ftpClient.c.setSendBufferSize(ftpClient.j);
        // h is the connect timeout in milliseconds; openClientToHost sets it to 30000, so
        // connecting waits at most 30 s.
        ftpClient.c.connect(new InetSocketAddress(inetAddress, port), ftpClient.h);
        ftpClient.n();
        // A greeting that is not a positive completion closes the client before throwing, so no
        // half-open socket is left behind.
        if (!R$color.isPositiveCompletion(ftpClient.k)) {
            ftpClient.q();
            throw new RemoteFileNotFoundException("FTP server refused connection.");
        }

        // login
        String password = null;
        // Credentials come from the saved server record when there is one (guest or stored user
        // and password). Otherwise they come from the URI user info, split at the last colon. For
        // example "a:b:c" gives user "a:b" and password "c". With no user info the login is
        // anonymous.
        String userInfo = uri.getEncodedUserInfo();
        String userName = "anonymous";
        if (userInfo != null && userInfo.contains(":")) {
            password = userInfo.substring(userInfo.lastIndexOf('\u003A') + 1);
        }
        if (userInfo == null) {
            userInfo = "anonymous";
            password = "user.name@" + InetAddress.getLocalHost().getHostName();
        }
        if (ps != null) {
            if (ps.guest) {
                userName = "anonymous";
                password = "user.name@" + InetAddress.getLocalHost().getHostName();
            } else {
                userName = ps.user;
                password = ps.pass;
            }
        } else {
            userName = userInfo.contains(":") ? userInfo.substring(0, userInfo.lastIndexOf(':')) : userInfo;
        }

        // The short-circuit order matters: PASS is sent only when USER did not complete at once
        // and its reply was positive intermediate. Any other outcome closes the client and throws.
        ftpClient.k("USER", userName);
        if (!R$color.isPositiveCompletion(ftpClient.k)
                && (!R$color.isPositiveIntermediate(ftpClient.k)
                        || !R$color.isPositiveCompletion(ftpClient.k("PASS", password)))) {
            shutdownQuietly(ftpClient);
            throw new RemoteFileNotFoundException("Login failed");
        }

        // The connection mode is set only for saved servers: t is 0 for Active and 2 otherwise. w
        // and v are reset in both cases.
        if ( ps != null )  {
            if ( ps.conn == FtpServer.ConnectionMode.Active ) {
                ftpClient.t = 0;
                ftpClient.w = null;
                ftpClient.v = -1;
            } else {
                ftpClient.t = 2;
                ftpClient.w = null;
                ftpClient.v = -1;
            }
        }

        ftpClient.G = 2 * 60 * 1000;
    }

    /**
     * Always builds a new, uncached client. FTPS servers get g_2 with the implicit-encryption
     * flag. The encoding falls back to UTF-8 when there is no server record or its encoding is
     * empty.
     */
    private static c_2 openClientToHost(Uri hostUri, FtpServer ps)
            throws Exception
    {
        c_2 die;
        if (ps != null && ps.type == NetworkServer.Type.FTPS) {
            die = new g_2(ps.crypt == FtpServer.EncryptionMode.Implicit);
        } else {
            die = new c_2();
        }

        die.h = 30000;
        if ( ps != null && ( !ps.encoding.equalsIgnoreCase("") ) ) {
            die.o_3 = ps.encoding;
        } else {
            die.o_3 = "UTF-8";
        }
        connectClient(die, hostUri, ps);
        return die;
    }

    /**
     * Accepts null. Each step has its own try, so q() still runs when l(25, null) throws. Errors
     * are printed and never rethrown.
     */
    private static void shutdownQuietly(c_2 ftpClient) {
        if (ftpClient == null)
            return;

        try {
            ftpClient.l(25, null);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try {
            ftpClient.q();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void addServer(Fragment fragment)  {
        FtpServerDialog dlg = FtpServerDialog.newInstance(null);
        dlg.showFromFragment(fragment);
    }

    /**
     * Returns before any connection is closed; the work runs on a background thread. The cache
     * lock is held throughout, and entries are removed through the iterator so the map is not
     * modified mid-iteration.
     */
    public void closeAll() {

        BgThread bgThread = new BgThread(
                () -> {
                    synchronized (ftpClients) {
                        Iterator<Map.Entry<String, c_2>> iter;

                        for (iter = ftpClients.entrySet().iterator(); iter.hasNext(); )
                        {
                            Map.Entry<String, c_2> entry = iter.next();

                            shutdownQuietly(entry.getValue());
                            iter.remove();
                        }
                    }
                }
        );
        bgThread.start();
    }

    /**
     * The cache is keyed by host alone, so this closes the client for that host whatever port or
     * user the URI names. The host is read before the thread starts.
     */
    public void closeFtpClient(Uri uri) {

        final String host = uri.getHost();
        String busyMsg = "Closing connection to: " + uri;
        BgThread bgThread = new BgThread(
                () -> {
                    synchronized (ftpClients) {
                        if (ftpClients.containsKey(host)) {
                            shutdownQuietly(ftpClients.get(host));
                            ftpClients.remove(host);
                        }
                    }
                }
        );
        bgThread.start();
    }

    public FtpEntry createEntryFromDetails(FTPFile ftpFile, c_2 ftpClient, FtpServer ps, String path)
    {
        FtpEntry entry = new FtpEntry(ftpFile);
        entry.setFtpClient(ftpClient);
        entry.setServer(ps);
        entry.setPath(path);
        return entry;
    }

    /**
     * Uses its own connection and closes it afterwards. RMD removes a directory and DELE removes a
     * file. The method either returns true or throws AccessDeniedException carrying the path.
     */
    public boolean deleteFile(FtpServer ps, Uri uri, boolean isDirectory) throws Exception
    {
        boolean success = false;
        c_2 ftpClient = null;
        try {
            ftpClient = openClientToHost(uri, ps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String path = uri.getPath();
            int reply;
            if (isDirectory) {
                reply = ftpClient.k("RMD", uri.getPath());
            } else {
                reply = ftpClient.k("DELE", uri.getPath());
            }
            success = R$color.isPositiveCompletion(reply);
        } catch (Exception e) {
            e.printStackTrace();
        }

        shutdownQuietly(ftpClient);
        if (!success)
            throw new AccessDeniedException(uri.getPath());
        return success;
    }

    /**
     * With no authority this lists the saved servers as the root. Otherwise it lists the path
     * through the shared cached client. A failed connection or listing yields an empty array, and
     * null listing items are skipped.
     */
    @Override
    public FileEntry[] enumFolder(Uri uri)
    {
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
            ps = (FtpServer) serverDatabase.findServerByUri(uri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (ps != null) {
            try {
                uri = ServerDatabase.stripServerParams(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String parentUri = uri.toString();
        c_2 ftpClient = null;

        try {
            ftpClient = getFtpClient(uri, ps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ftpClient != null) {
            FTPFile[] ftpFiles = new FTPFile[0];

            try {
                ftpFiles = ftpClient.s(uri.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < ftpFiles.length; ++i) {
                FTPFile ftpFile = ftpFiles[i];
                if (ftpFile != null)
                    dieBuf.add(createEntryFromDetails(ftpFile, ftpClient, ps, parentUri));
            }
        }

        FileEntry[] dies = new FileEntry[dieBuf.size()];
        dies = dieBuf.toArray(dies);
        return dies;
    }

    /**
     * One client is cached per host. A cached client for which j() is false is replaced by a
     * freshly connected one before being returned.
     */
    public c_2 getFtpClient(Uri hostUri, FtpServer p_s) throws Exception
    {
        c_2 ftpClient;
        String host = hostUri.getHost();
        if (ftpClients.containsKey(host)) {
            ftpClient = ftpClients.get(host);
            if (!ftpClient.j()) {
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

    @Override
    public DirFragment getFtpDirFragment() {
        return new FtpDirFragment();
    }

    @Override
    public FileEntry getFtpEntryByUri(Uri uri) {
        return new FtpEntry(uri.toString());
    }

    /**
     * Uses the given client, or the cached one for the host. t(path) is tried first, then a scan
     * of the listing. The result's name is replaced by the URI's last path segment. Returns null
     * on any failure.
     */
    public FTPFile getFtpFileInfo(FtpServer ps, Uri fpUri, c_2 ftpClient)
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
            ftpFile = ftpClient.t(path);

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
                ftpFile.setName(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ftpFile;
    }

    /**
     * Retrieves the whole directory listing and then does a linear search to find the FTPFile
     */
    private static FTPFile findAllFtpFiles(c_2 ftpClient, Uri fpUri)
            throws Exception {

        FTPFile resulted = null;
        FTPFile[] ftpFiles = ftpClient.r(null);
        String targetName = fpUri.getLastPathSegment();
        for (FTPFile ftpFile : ftpFiles) {
            // The match is exact and case-sensitive; the first hit wins, and null is returned when
            // nothing matches.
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

        public long totalSize;
        public long bytesRead;
        public Object tag;

        public InputStream stream;
        public long lastReportedPercent;
        public c_2 ftpClient;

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
         * totalSize must not be zero. lastReportedPercent advances only in steps of at least 10.
         * For example, with totalSize 1000 and bytesRead 250 the progress is 25, which is recorded
         * only if the last value was 15 or less.
         */
        public final void updateProgress() {
            long progress = (int) (bytesRead * 100 / totalSize);
            if (progress - lastReportedPercent < 10)
                return;

            lastReportedPercent = progress;
        }

        @Override
        public void close() throws IOException {
            // The data stream is closed before p() and the shutdown, so the transfer is finished
            // before the control connection goes away.
            if (stream != null)
                stream.close();

            if (ftpClient != null) {
                try {
                    ftpClient.p();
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
     * A dedicated, uncached client is opened, because closing the returned stream shuts that
     * client down. Returns null when the data socket or the client cannot be obtained.
     */
    @Override
    public InputStream getFtpInputStream(FtpServer ps, Uri uri) {
        c_2 ftpClient = null;
        InputStream is = null;
        if ( ps == null )  {
            ps = (FtpServer) ServerDatabase.instance.findServerByUri(uri);
        }
        try
        {
            ftpClient = openClientToHost(uri, ps);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            ftpClient.u(2);
            Socket socket = ftpClient.o("RETR", uri
                    .getPath());

            o.a.a.b.c.c_2 m_Stream;
            if (socket == null) {
                m_Stream = null;
            } else {
                InputStream inputStream = socket.getInputStream();

                // When y is 0, the socket stream is buffered, using B bytes when B is positive,
                // and then wrapped in o.a.a.b.c.b.
                if (ftpClient.y == 0) {
                    BufferedInputStream buffered;
                    if (ftpClient.B > 0) {
                        buffered = new BufferedInputStream(inputStream,
                                ftpClient.B);
                    } else {
                        buffered = new BufferedInputStream(inputStream);
                    }
                    inputStream = new o.a.a.b.c.b(buffered);
                }

                m_Stream = new o.a.a.b.c.c_2(socket, inputStream);
            }

            if (m_Stream != null) {
                is = new ProgressInputStream(m_Stream, 1000, "");
                ((ProgressInputStream)is).ftpClient = ftpClient;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public DirFragment getFtpServerFragment() {
        return new FtpServerFragment();
    }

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
     * Synchronized on the shared instance. Server parameters are stripped only when the server had
     * to be looked up here. The entry is read with the same client before it is shut down, and
     * null is returned on any failure.
     */
    @Override
    public synchronized FtpEntry createFolder(FtpServer ps, Uri fpUri, final String name) {
        FtpEntry dieNew = null;
        c_2 ftpClient = null;
        try {
            if ( ps == null ) {
                ps = (FtpServer) ServerDatabase.instance.findServerByUri(fpUri);
                fpUri = ServerDatabase.stripServerParams(fpUri);
            }
            ftpClient = openClientToHost(fpUri, ps);
            fpUri.getPath();
            ftpClient.k("MKD", fpUri.getPath() + "/" + name);
            Uri fileUri = Uri.withAppendedPath(fpUri, name);
            FTPFile ftpFile = getFtpFileInfo(ps, fileUri, ftpClient);
            dieNew = createEntryFromDetails(ftpFile, ftpClient, ps, fpUri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            dieNew = null;
        } finally {
            shutdownQuietly(ftpClient);
        }
        return dieNew;
    }

    /**
     * The upload uses its own connection, closed in finally even when the transfer throws;
     * exceptions then propagate. The returned entry is built through the cached client for the
     * host, not the closed one.
     */
    @Override
    public FtpEntry uploadFile(Uri uri, final String fileName, final InputStream inputStream) throws Exception
    {
        FtpEntry die = null;
        ServerDatabase serverDatabase = ServerDatabase.instance;

        FtpServer ps = null;
        try
        {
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

        c_2 ftpClient = null;
        Uri fpUri = uri;
        try
        {
            ftpClient = openClientToHost(uri, ps);
            ftpClient.u(2);
            // B is set to 1024000 before the transfer starts.
            ftpClient.B = 1024000;
            if (fileName != null)
            {
                if (!ftpClient.v(uri.getPath() + "/" + fileName, inputStream))
                    throw new IOException(BaseApplication.get().getString(R.string.box_net_err_upload_failed));
                // With a file name the entry URI becomes uri/fileName; without one, uri itself
                // names the uploaded file.
                fpUri = Uri.withAppendedPath(uri, fileName);
            }
            else
            {
                ftpClient.v(uri.getPath(), inputStream);
            }

            ftpClient.l(20, null);
        }
        finally
        {
            shutdownQuietly(ftpClient);
        }

        ftpClient = getFtpClient(uri, ps);
        die = createEntryFromDetails(getFtpFileInfo(ps, fpUri, ftpClient), ftpClient, ps, uri.toString());
        return (FtpEntry)die;
    }
}
