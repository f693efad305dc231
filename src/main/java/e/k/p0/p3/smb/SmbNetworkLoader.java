/*
 * Lists SMB servers. These are the saved ones from ServerDatabase plus those discovered on the
 * network, kept in a static map. Discovery runs AuthProbe callables, one per host, on a 20-thread
 * pool. A probe that reaches a share, or gets an authentication error, calls registerServer.
 * registerServer stores the server under an smb URI whose authority is the host and posts
 * refreshContent to the main thread, so the next loadData2 reads the updated map. The pool is shut
 * down when loading stops and recreated when it starts again.
 */
package e.k.p0.p3.smb;

import android.net.Uri;

import com.fenlerel.filemano.R;
import com.fenlerel.jcifs.smb.SmbException;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.SmbServer;
import com.fenlerel.libfilemng.entry.SmbServerListEntry;
import com.fenlerel.office.exceptions.Message;

import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.files.misc.ServerDatabase;
import e.k.m0.smb.NbtAddressWrapper;
import e.k.m0.smb.SmbFileWrapper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmbNetworkLoader extends DirLoader {

    /**
     * Static, so discovered servers outlive any single loader. Concurrent, because probe threads
     * write to it while loadData2 reads it. Registering the same host again replaces the earlier
     * entry.
     */
    public static final Map<Uri, SmbServer> servers = new ConcurrentHashMap();

    public String[] hosts;
    /**
     * At most 20 probes run at once; any further submitted probes wait in the pool's queue.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(20);
    /**
     * Volatile because SmbTaskRunner clears it from a background thread.
     */
    public volatile boolean loading = false;
    public boolean noNetwork = false;

    public static void registerServer(SmbNetworkLoader loader, String host, boolean requiresPassword) {

        try {
            boolean needsPassword;
            // The server record receives the negation of requiresPassword. A probe that hit an
            // authentication error therefore stores false, and one that listed successfully stores
            // true.
            needsPassword = !requiresPassword;
            String hostName = loader.resolveName(host);
            SmbServer server = new SmbServer(null, hostName, null, null, needsPassword, hostName);
            server.setIp(host);
            // The map key uses the raw host, while the display name may be the resolved NetBIOS
            // name.
            servers.put(FileEntry.smbUri.buildUpon().authority(host).build(), server);
            BaseApplication.mainHandler.post(() -> loader.refreshContent());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Saved servers are added first, and duplicates are removed by entry URI. When a saved and a
     * discovered server produce the same URI, only the saved entry is kept.
     */
    public static List<FileEntry> listServers(boolean includeSaved, boolean includeDiscovered) {

        ArrayList<FileEntry> entries = new ArrayList<>();
        HashSet<Uri> uris = new HashSet<>();
        if (includeSaved) {

            ArrayList<SmbServer> savedServers =
                    (ArrayList<SmbServer>) (ArrayList) ServerDatabase.instance.getServersByType(NetworkServer.Type.SMB);

            Iterator<SmbServer> iterator = savedServers.iterator();
            while (iterator.hasNext()) {
                SmbServer server = iterator.next();
                try {
                    // A blocking DNS lookup for each saved server; a failed lookup leaves its IP
                    // as it was.
                    server.setIp(InetAddress.getByName(server.host).getHostAddress());
                } catch (Exception e) {
                }
                SmbServerListEntry savedEntry = new SmbServerListEntry(server, true);
                if (uris.add(savedEntry.getUri())) {
                    entries.add(savedEntry);
                }
            }
        }
        if (includeDiscovered) {

            Iterator<SmbServer> iterator = servers.values().iterator();
            while (iterator.hasNext()) {
                SmbServer server = iterator.next();
                SmbServerListEntry discoveredEntry = new SmbServerListEntry(server, false);
                if (uris.add(discoveredEntry.getUri())) {
                    entries.add(discoveredEntry);
                }
            }
        }
        return entries;
    }

    public SmbNetworkLoader() {
    }


    /**
     * Reverse NetBIOS lookup: it reflectively takes firstCalledName of the first address found for
     * the host. No result, an SMB error or a reflective failure (including one rethrown by
     * logOrRethrow) all return the host string unchanged.
     */
    public final String resolveName(String host) {
        NbtAddressWrapper address;
        try {
            NbtAddressWrapper[] names;

            names = NbtAddressWrapper.getAllByAddress(host);
            if (names == null || names.length <= 0) {
                return host;
            }
            address = names[0];
        } catch (SmbException e) {
            e.printStackTrace();
            return host;
        }
        try {
            return (String) NbtAddressWrapper.nbtAddressClass.getMethod("firstCalledName").invoke(address.address);
        } catch (Exception e) {
            try {
                SmbException.logOrRethrow(e);
                return host;
            } catch (SmbException e2) {
                e2.printStackTrace();
                return host;
            }
        }
    }

    @Override
    public void onStartLoading() {
        // onStopLoading calls shutdownNow, and a shut-down pool cannot accept tasks, so a fresh
        // one is needed before loading resumes.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newFixedThreadPool(20);
        }
        super.onStartLoading();
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        // shutdownNow interrupts running probes, and later submissions are rejected; SmbTaskRunner
        // catches that rejection.
        this.executor.shutdownNow();
    }

    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {


        List<FileEntry> entries = null;


        // Without a network the load fails with a message instead of listing stale or saved
        // servers.
        if (this.noNetwork) {
            throw new Message(this.getContext().getString(R.string.http_server_no_network), false, true);
        }

        boolean showKnown = true;
        boolean showNonKnown = true;

        // Both flags are true, so saved and discovered servers are always combined here.
        entries = SmbNetworkLoader.listServers(showKnown, showNonKnown);
        return new LoadResult(entries);

    }

    /**
     * Probes one host. If the share root exists and can be listed, the server is registered as
     * open. If the listing fails with an authentication error, it is registered as
     * password-protected. A missing host, or any other error, registers nothing. It always returns
     * null.
     */
    public class AuthProbe implements Callable {
        public String host;

        public AuthProbe(String host) {
            this.host = host;
        }

        @Override
        public Object call() throws Exception {
            try {
                Uri smbUrl = FileEntry.smbUri.buildUpon().authority(host).build();
                SmbFileWrapper server = new SmbFileWrapper(smbUrl);
                boolean exists = server.exists();
                if (exists) {
                    server.list();
                    SmbNetworkLoader.registerServer(SmbNetworkLoader.this, host, false);
                }
            } catch (SmbException e) {
                // The authentication case is recognized only by the exception message starting
                // with "jcifs.smb.SmbAuthException".
                if (e.getMessage().startsWith("jcifs.smb.SmbAuthException")) {
                    SmbNetworkLoader.registerServer(SmbNetworkLoader.this, host, true);
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }
    }
}
