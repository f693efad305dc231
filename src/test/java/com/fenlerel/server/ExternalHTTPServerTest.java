/*
 * Starts ExternalHTTPServer on port 1200 and talks to it over loopback. JSON actions posted to
 * /fm/api.php list the storage roots, create a folder, and write and read a file, while a GET with
 * downloadMultiple returns a zip. A class rule from HttpTestSupport.port1200 wraps the whole
 * class. Each test stops the server in a finally block, even when an assert fails.
 * StorageTestSupport grants storage access, mounts the primary volume and supplies a fresh folder
 * whose name becomes part of the web path.
 */
package com.fenlerel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlerel.libfilemng.StorageEntries;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import app.cache.HttpTestSupport;

/** The LAN web file manager on port 1200 (job 27) over loopback: roots, mkdir, edit and read back a file. */
@RunWith(RobolectricTestRunner.class)
public class ExternalHTTPServerTest {
    @ClassRule
    public static final TestRule portLock = HttpTestSupport.port1200();


    /**
     * Every action is sent as a POST with a JSON body. Any status other than 200 fails the test
     * before the body is parsed as a JSON object.
     */
    static JSONObject post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1200/fm/api.php").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new JSONObject(HttpTestSupport.readBody(c));
    }

    @Test
    public void listsTheStorageMakesAFolderAndEditsAFile() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("web");
        ExternalHTTPServer server = new ExternalHTTPServer();
        server.start();
        try {
            // Listing "/" returns the storage roots, and the first root's name starts every path
            // below, in the form /root/folder.
            JSONArray roots = post("{\"action\":\"list\",\"path\":\"/\"}").getJSONArray("result");
            assertTrue(roots.toString(), roots.length() > 0);
            String folder = "/" + roots.getJSONObject(0).getString("name") + "/" + dir.getName();

            // The reply is only shown in the failure message, and the folder on disk is what
            // decides the result.
            JSONObject made = post(new JSONObject().put("action", "createFolder").put("newPath", folder).toString());
            assertTrue(made.toString(), dir.isDirectory());
            // edit writes a.txt with the given text, and getContent returns that text as "result".
            post(new JSONObject().put("action", "edit").put("item", folder + "/a.txt").put("content", "hello").toString());
            assertEquals("hello", post(new JSONObject().put("action", "getContent").put("item", folder + "/a.txt").toString()).getString("result"));
            assertEquals("a.txt", post(new JSONObject().put("action", "list").put("path", folder).toString())
                    .getJSONArray("result").getJSONObject(0).getString("name"));
        } finally {
            server.stop();
        }
    }

    /** The page's zip download of a file named "a&b.txt", the item last and no listing asked first. */
    @Test
    public void zipsAFileWhoseNameHasAnAmpersand() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("zip");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "a&b.txt").toPath(), "hi".getBytes(StandardCharsets.UTF_8));
        ExternalHTTPServer server = new ExternalHTTPServer();
        server.start();
        try {
            String item = "/" + StorageEntries.getRootEntries()[0].getName() + "/" + dir.getName() + "/a&b.txt";
            // The item goes last and is URL-encoded, so its & becomes %26 and cannot end the
            // parameter early. items%5B%5D is "items[]" in encoded form.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1200/fm/api.php?action=downloadMultiple"
                    + "&toFilename=pick.zip&items%5B%5D=" + URLEncoder.encode(item, "UTF-8")).openConnection();
            // The name given in toFilename comes back as the attachment name.
            assertEquals("attachment; filename=\"pick.zip\"", c.getHeaderField("Content-Disposition"));
            try (ZipInputStream zip = new ZipInputStream(c.getInputStream())) {
                // The zip entry keeps the plain file name, ampersand included.
                assertEquals("a&b.txt", zip.getNextEntry().getName());
            }
        } finally {
            server.stop();
        }
    }
}
