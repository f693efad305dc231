/*
 * Starts ContentUriServer on a small local file and reads it over HTTP through the proxy URI the
 * server builds. The tests check a full response, ranged responses with their Content-Range
 * header, the clamping of a range that runs past the end, and the refusal of a request whose token
 * query was removed.
 */
package app.cache;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The local media server streams a file behind a proxy URI that carries its token, by range for players; a request without the token is refused. */
@RunWith(RobolectricTestRunner.class)
public class ContentUriServerTest {

    @Test
    public void servesTheFileByRangeAndRefusesWithoutToken() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("0123456789".getBytes("UTF-8"));
        }
        // The proxy URI points at the loopback address and ends with the file's name. Its query
        // carries the token that the request at the end strips.
        Uri proxy = ContentUriServer.getInstance().buildProxyUri(Uri.fromFile(f), null);
        assertEquals("127.0.0.1", proxy.getHost());
        assertEquals("song.mp3", proxy.getLastPathSegment());

        HttpURLConnection whole = (HttpURLConnection) new URL(proxy.toString()).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertEquals("0123456789", HttpTestSupport.readBody(whole));

        HttpURLConnection part = (HttpURLConnection) new URL(proxy.toString()).openConnection();
        part.setRequestProperty("Range", "bytes=2-4");
        assertEquals(206, part.getResponseCode());
        // The range 2–4 is inclusive: three bytes, "234", with the total size of 10 after the
        // slash.
        assertEquals("bytes 2-4/10", part.getHeaderField("Content-Range"));
        assertEquals("234", HttpTestSupport.readBody(part));

        // Clearing the query removes the token, so the server must answer 403.
        Uri noToken = proxy.buildUpon().clearQuery().build();
        HttpURLConnection refused = (HttpURLConnection) new URL(noToken.toString()).openConnection();
        assertEquals(403, refused.getResponseCode());
    }

    @Test
    public void rangePastTheEndIsCutAtTheLastByte() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("0123456789".getBytes("UTF-8"));
        }
        Uri proxy = ContentUriServer.getInstance().buildProxyUri(Uri.fromFile(f), null);
        HttpURLConnection part = (HttpURLConnection) new URL(proxy.toString()).openConnection();
        part.setRequestProperty("Range", "bytes=5-20");
        assertEquals(206, part.getResponseCode());
        // The end position 20 lies past the 10-byte file, so it is cut to the last index, 9. That
        // gives bytes 5–9, the five bytes "56789".
        assertEquals("bytes 5-9/10", part.getHeaderField("Content-Range"));
        assertEquals("56789", HttpTestSupport.readBody(part));
    }
}
