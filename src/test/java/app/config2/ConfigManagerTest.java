/*
 * Tests the remote config download against a real HTTPS server on loopback. A zip holding a
 * container JSON at version 7 is served with headers giving that version and the zip's base64 MD5.
 * The app is pointed at the server through overridden properties and a default socket factory that
 * trusts the server's self-signed key. After downloadConfig, the test expects one HEAD and then
 * one GET of the same zip path, the in-memory container at version 7, and the container file
 * written to the cache directory. stop() undoes the override, the socket factory and the server.
 */
package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import connect.login.ConnectConfig;
import connect.login.RemoteConfig;

/**
 * Remote config containers (job 31): a newer container on the config server (here an HTTPS server
 * on loopback, pointed at by the cfg-path setting) is checked by its version header, downloaded,
 * checked against its MD5 and made the active container.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * The temporary folder holds the generated keystore and is deleted after each test.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    SSLServerSocket server;
    /**
     * The default factory is saved before the test replaces it, so stop() can restore it. Without
     * that, later tests in the same JVM would trust only the loopback key.
     */
    final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @After
    public void stop() {
        // Clearing the override returns the config to its normal server address.
        ConnectConfig.overrideProperties = null;
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        if (server != null) {
            try {
                // Closing the socket also ends the responder's accept loop.
                server.close();
            } catch (java.io.IOException ignored) {
                // already closed
            }
        }
    }

    /** A TLS context with a fresh self-signed key for 127.0.0.1, trusted by this test only. */
    SSLContext loopbackTls() throws Exception {
        File ks = new File(tmp.getRoot(), "cfg.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cfg",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-keypass", "secret1")
                .redirectErrorStream(true).start();
        // Exit code 0 means the keystore was written, so a failed keytool run stops the test here
        // rather than at load.
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret1".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as key store and trust store, so the client trusts the server's
        // self-signed certificate.
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    @Test
    public void newerContainerIsDownloadedCheckedAndActivated() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("container.json"));
            // containerVersionId 7 matches the version header that the server sends.
            z.write("{\"containerVersionId\":\"7\",\"folder\":[]}".getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = zip.toByteArray();
        // The digest covers the zip bytes exactly as served and is base64 encoded, the form
        // carried after md5= in the hash header.
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
        CopyOnWriteArrayList<String> requests = new CopyOnWriteArrayList<>();

        SSLContext tls = loopbackTls();
        // a plain HTTPS responder: its header names stay lower case, as the storage server sends them
        server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 4, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    // The request line splits into method, target and protocol version.
                    String[] line = in.readLine().split(" ");
                    // Headers are read up to the blank line, which leaves the socket past the
                    // request.
                    for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                        // request headers are not needed
                    }
                    // The query string is cut off so that recorded paths can be compared exactly.
                    requests.add(line[0] + " " + line[1].split("\\?")[0]);
                    boolean head = "HEAD".equals(line[0]);
                    OutputStream out = s.getOutputStream();
                    // content-length is sent for HEAD as well, and connection: close, together
                    // with the socket closing at the end of the try, makes each request use a new
                    // connection.
                    out.write(("HTTP/1.1 200 OK\r\ncontent-type: application/zip\r\ncontent-length: " + body.length
                            + "\r\nx-goog-meta-containerversionid: 7\r\nx-goog-hash: crc32c=AAAAAA==\r\nx-goog-hash: md5=" + md5
                            + "\r\nconnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    if (!head)
                        out.write(body);
                    out.flush();
                } catch (Exception e) {
                    // closed at the end of the test
                }
            }
        });
        // As a daemon, the responder never keeps the JVM alive.
        serve.setDaemon(true);
        serve.start();
        // The app's HttpsURLConnection calls now trust the loopback certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        Properties p = new Properties();
        p.setProperty("cfg-path", "https://127.0.0.1:" + server.getLocalPort() + "/containers/");
        ConnectConfig.overrideProperties = p;
        // The starting container must be older than 7, or nothing newer would be fetched.
        assertTrue(ConfigManager.container.version < 7);

        ConfigManager.downloadConfig(false);

        String zipPath = "/containers/" + RemoteConfig.getGtmId() + ".zip";
        // The version is checked first with HEAD, and the body is fetched with GET because 7 is
        // newer.
        assertEquals(java.util.Arrays.asList("HEAD " + zipPath, "GET " + zipPath), requests);
        assertEquals(7, ConfigManager.container.version);
        assertEquals("7", ConfigManager.container.containerVersion);
        // The cache file name joins the GTM id and version 7.
        assertTrue(new File(ConfigManager.cacheDir, RemoteConfig.getGtmId() + "-7.json").isFile());
    }
}
