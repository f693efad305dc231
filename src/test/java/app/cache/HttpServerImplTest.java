/*
 * Runs the app's HTTP file server on a free loopback port over a temporary storage folder and
 * drives it with plain HttpURLConnection requests to /fm/api.php and /fm/upload.php. Each test
 * gets a fresh server from start, which stop shuts down afterwards. The tests control access
 * through allowedClients, keyed by client address. With no entry, a request gets 403 and the
 * address is handed to the callback in serviceRef. With false, it gets 403 with no new callback.
 * With true, requests are served.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The PC file transfer server (job 11) over loopback: an HTTP client lists a folder, uploads a file
 * and downloads it again, and an unknown client waits for the user's approval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpServerImplTest {
    /**
     * Held from before the first test of the class until after the last, so no other test class
     * holding the same lock runs at the same time.
     */
    @ClassRule
    public static final TestRule portLock = HttpTestSupport.port1200();

    /**
     * A fresh folder for each test, deleted afterwards, so files uploaded by one test never show
     * in another's listing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServerImpl server;
    private File root;
    private int port;
    /**
     * Each address the server passes to the callback, in call order; the approval test counts
     * these entries.
     */
    private final List<String> asked = new ArrayList<>();
    /** Held here: the server keeps its callback (the service, in the app) only weakly. */
    private final FileWebServer.PathCallback askUser = asked::add;

    @Before
    public void start() throws Exception {
        root = tmp.newFolder("storage");
        // Port 0 makes the OS pick a free port; the socket is closed at once so the server can
        // bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new HttpServerImpl(root, port);
        // Set before start, so the first request from an unknown client already finds the
        // callback; the askUser field keeps the weakly held target reachable.
        server.serviceRef = new WeakReference<>(askUser);
        server.start();
    }

    @After
    public void stop() {
        // Stopping after every test frees the port and the server's threads before the next test
        // starts another server.
        server.stop();
    }

    private String base() {
        return "http://127.0.0.1:" + port;
    }

    /**
     * The JSON request travels URL-encoded in the postData form field; the returned connection is
     * unread, and the caller's first status or body read completes the exchange.
     */
    private HttpURLConnection postForm(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/fm/api.php").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    @Test
    public void listUploadAndDownloadOverLoopback() throws Exception {
        // Pre-approves the loopback address, so none of these requests waits on the approval
        // callback.
        server.allowedClients.put("127.0.0.1", true);
        new File(root, "Music").mkdir();
        try (FileOutputStream fos = new FileOutputStream(new File(root, "a.txt"))) {
            fos.write("abc".getBytes(StandardCharsets.UTF_8));
        }

        String list = "{\"action\":\"list\",\"path\":\"/\"}";
        HttpURLConnection c = postForm("postData=" + URLEncoder.encode(list, "UTF-8"));
        assertEquals(200, c.getResponseCode());
        JSONArray items = new JSONObject(HttpTestSupport.readBody(c)).getJSONArray("result");
        // Two entries in this order: the Music folder at index 0, then a.txt at index 1 with size
        // 3, the byte count of "abc".
        assertEquals(2, items.length());
        assertEquals("Music", items.getJSONObject(0).getString("name"));
        assertEquals("dir", items.getJSONObject(0).getString("type"));
        assertEquals("a.txt", items.getJSONObject(1).getString("name"));
        assertEquals(3, items.getJSONObject(1).getLong("size"));

        // The destination "/Music" is relative to root, so the file lands at root/Music/song.txt,
        // which is read back from disk below.
        HttpURLConnection up = HttpTestSupport.upload(base() + "/fm/upload.php", "/Music", "song.txt", "la la la");
        assertEquals(200, up.getResponseCode());
        assertTrue(new JSONObject(HttpTestSupport.readBody(up)).getJSONObject("result").getBoolean("success"));
        File uploaded = new File(root, "Music/song.txt");
        assertEquals("la la la", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));

        // A GET with the path in the query string; URL-encoding turns "/Music/song.txt" into
        // "%2FMusic%2Fsong.txt".
        HttpURLConnection down = (HttpURLConnection) new URL(base() + "/fm/api.php?action=download&path="
                + URLEncoder.encode("/Music/song.txt", "UTF-8")).openConnection();
        assertEquals(200, down.getResponseCode());
        assertTrue(down.getHeaderField("Content-Disposition").contains("song.txt"));
        assertEquals("la la la", HttpTestSupport.readBody(down));
    }

    @Test
    public void unknownClientWaitsForApprovalAndDeniedClientIsRefused() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/fm/api.php?action=download&path=/a").openConnection();
        assertEquals(403, c.getResponseCode());
        assertEquals(1, asked.size());
        assertEquals("127.0.0.1", asked.get(0));

        // An explicit false: refused again, and asked stays at one entry, so a denied client does
        // not prompt the user again.
        server.allowedClients.put("127.0.0.1", false);
        HttpURLConnection d = (HttpURLConnection) new URL(base() + "/fm/api.php?action=download&path=/a").openConnection();
        assertEquals(403, d.getResponseCode());
        assertEquals(1, asked.size());
    }

    @Test
    public void pathsOutsideTheRootAreRefused() throws Exception {
        // Skips the client approval, so only the path check decides; "/../" climbs above root and
        // the result reports success false.
        server.disableSecurity = true;
        String list = "{\"action\":\"list\",\"path\":\"/../\"}";
        HttpURLConnection c = postForm("postData=" + URLEncoder.encode(list, "UTF-8"));
        JSONObject result = new JSONObject(HttpTestSupport.readBody(c)).getJSONObject("result");
        assertEquals(false, result.getBoolean("success"));
    }
}
