/*
 * Runs ContactPhotoLoader against a JDK HttpServer on the loopback address that serves a 40 by 30
 * PNG and counts each request. load asks for a URL, waits for the callback and returns what it
 * got. The first test loads one URL twice and expects a single request and the same Bitmap object.
 * The second adds a path that answers 404 to its first request and the PNG after, and expects an
 * error and then a bitmap.
 */
package app.chat.contactsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import app.chat.cache.DiskBitmapCache;
import app.connect.api.ConnectServerRule;

/**
 * The avatar and link-image loader (job 16): a photo URL is fetched once over HTTP, and later
 * requests for it are answered from the memory cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPhotoLoaderTest {
    private HttpServer server;
    /**
     * Counts requests across every path of the server.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private byte[] photo;

    @Before
    public void start() throws Exception {
        // Its size, not its pixels, is what the tests check.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();
        // Kept for the handler that the second test adds.
        photo = body;
        // Port 0 lets the system pick a free port, read back from the server's address when the
        // URLs are built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ann.png", ex -> {
            requests.incrementAndGet();
            ex.getResponseHeaders().add("Content-Type", "image/png");
            // The body length is sent in the header before the bytes are written.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client gets the whole image.
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static List<Bitmap> load(String url) throws Exception {
        final List<Bitmap> got = new ArrayList<>();
        ContactPhotoLoader.getInstance().loadContactPhoto(url, new ContactPhotoLoader.BitmapCallback() {
            @Override
            public void onResult(Bitmap result) {
                got.add(result);
            }
        }, DiskBitmapCache.ThumbnailRequest.DEFAULT);
        // Blocks until the callback has run at least once.
        ConnectServerRule.await(() -> !got.isEmpty());
        return got;
    }

    @Test
    public void photoIsFetchedOnceThenServedFromTheCache() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ann.png";

        Bitmap first = load(url).get(0);
        Bitmap again = load(url).get(0);

        assertNotNull(first);
        assertEquals(40, first.getWidth());
        assertEquals(30, first.getHeight());
        // The same object means the second load came from the memory cache, and the count of one
        // shows no second HTTP fetch.
        assertSame(first, again);
        assertEquals(1, requests.get());
    }

    /** A photo whose first fetch failed is reported, and asked again it is fetched. */
    @Test
    public void aPhotoWhoseFetchFailedIsFetchedWhenAskedAgain() throws Exception {
        server.createContext("/bob.png", ex -> {
            if (requests.incrementAndGet() == 1) {
                // The first request to this path gets 404 with no body (length -1); later ones get
                // the PNG.
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, photo.length);
                ex.getResponseBody().write(photo);
            }
            ex.close();
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bob.png";
        final List<Exception> failed = new ArrayList<>();
        ContactPhotoLoader.getInstance().loadContactPhoto(url, new ContactPhotoLoader.BitmapCallback() {
            @Override
            public void onResult(Bitmap result) {
            }

            @Override
            public void onError(Exception e) {
                failed.add(e);
            }
        }, DiskBitmapCache.ThumbnailRequest.DEFAULT);
        ConnectServerRule.await(() -> !failed.isEmpty());

        // The second request succeeds, so the failed fetch was not kept as a result; the height 30
        // is the PNG's.
        assertEquals(30, load(url).get(0).getHeight());
    }
}
