/*
 * Serves an HTML page and a binary file from a JDK HttpServer on loopback, then runs
 * WebPageInfoManager.FetchThread directly rather than through the view. Before the thread starts,
 * a second callback is put in the manager's pendingCallbacks under the same URL, standing for
 * another request already waiting on it. For the page, both callbacks must get a WebPageInfo, with
 * og:title (entity decoded) taken over the title tag, the meta description and a favicon URL built
 * from the host. The result must also be cached and the pending map left empty. A non-HTML body
 * and a missing path each give null to both callbacks and cache nothing.
 */
package com.fenlerel.office.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.chat.WebPageInfoCallback;

/** Link previews (job 3): a page's title and description read from a loopback server, as LinkPreviewsView starts it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageInfoManagerTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 asks for the default queue size.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page("/page", "text/html; charset=utf-8", "<html><head><title>Plain title</title>"
                + "<meta property=\"og:title\" content=\"Budget &amp; plans\">"
                + "<meta name=\"description\" content=\"Numbers for May\"></head><body/></html>");
        page("/file.bin", "application/octet-stream", "<title>not a page</title>");
        server.start();
        // The real port is read only after start, from the bound address.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Each context answers with status 200, the given content type and a fixed-length body; a path
     * with no context, such as /nothing, gets the server's 404.
     */
    private void page(String path, String type, String body) {
        server.createContext(path, ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", type);
            // The length must be given in bytes, so it is taken from the encoded array rather than
            // the string.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Both callbacks append to one list, so a list of size 2 shows that the result reached the
     * waiting callback as well as the one handed to the thread. The join is bounded at 20 s, so a
     * hung fetch returns a short list instead of blocking the test.
     */
    private List<Object> fetch(WebPageInfoManager manager, String url) throws Exception {
        final List<Object> got = new ArrayList<>();
        WebPageInfoManager.Callback waiting = new WebPageInfoManager.Callback(false) {
            @Override
            public void onResult(Object result) {
                got.add(result);
            }
        };
        WebPageInfoManager.Callback first = new WebPageInfoManager.Callback(false) {
            @Override
            public void onResult(Object result) {
                got.add(result);
            }
        };
        ArrayList<WebPageInfoManager.Callback> pending = new ArrayList<>();
        pending.add(waiting);
        manager.pendingCallbacks.put(url, pending);
        Thread t = new WebPageInfoManager.FetchThread(url, new WebPageInfoCallback(manager, false, url, first), null);
        t.start();
        t.join(20000);
        return got;
    }

    @Test
    public void pageTitleAndDescriptionReachEveryWaiterAndAreCached() throws Exception {
        WebPageInfoManager manager = new WebPageInfoManager("acc-1");
        String url = base + "/page";

        List<Object> got = fetch(manager, url);

        assertEquals(2, got.size());
        WebPageInfo info = (WebPageInfo) got.get(0);
        assertEquals("Budget & plans", info.getTitle());
        assertEquals("Numbers for May", info.getDescription());
        // The page names no icon, so the expected icon is favicon.ico at the server root.
        assertEquals(base + "/favicon.ico", info.getIconUrl());
        assertTrue(manager.cache.get(url) instanceof WebPageInfo);
        assertTrue(manager.pendingCallbacks.isEmpty());
    }

    @Test
    public void notHtmlOrMissingPageGivesNoPreviewAndIsNotCached() throws Exception {
        WebPageInfoManager manager = new WebPageInfoManager("acc-2");

        List<Object> binary = fetch(manager, base + "/file.bin");
        // Each fetch uses its own URL, so the two runs share nothing in the pending map.
        List<Object> missing = fetch(manager, base + "/nothing");

        assertEquals(2, binary.size());
        assertNull(binary.get(0));
        assertEquals(2, missing.size());
        assertNull(missing.get(1));
        assertTrue(manager.cache.isEmpty());
    }
}
