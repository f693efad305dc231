package com.fenlerel.http_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.cache.HttpServerImpl;
import app.cache.HttpTestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * PC file transfer (jobs 10-11) through PcftService: the start command brings the server up on
 * port 1200, a new client waits until the user allows it from the notification, then an HTTP
 * client on loopback lists the storage, uploads a file and downloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class PcftServiceTest {
    /**
     * A class-level rule from HttpTestSupport that wraps every test in this class, which all use
     * the fixed server port.
     */
    @ClassRule
    public static final TestRule portLock = HttpTestSupport.port1200();

    /**
     * Kept as a field so that tearDown can destroy the service even when an assertion fails
     * partway through.
     */
    private ServiceController<PcftService> controller;

    @After
    public void tearDown() {
        // Null when the test failed before the service was built.
        if (controller != null)
            controller.destroy();
    }

    /**
     * Polls up to 200 times. Each round runs posted main-looper work and then sleeps 25 ms, so the
     * wait lasts about 5 s plus looper time before the final assertion fails.
     */
    private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so a condition that turns true during
        // the last sleep still passes.
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void serverAsksForApprovalThenListsUploadsAndDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server's "/" path is expected to map to this directory, as the list and upload
        // asserts below show.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(new File(root, "hello.txt"))) {
            fos.write("hi".getBytes(StandardCharsets.UTF_8));
        }

        controller = Robolectric.buildService(PcftService.class, new Intent(context, PcftService.class));
        PcftService service = controller.create().get();
        // Flags 0 and startId 1. The server field is polled afterwards because it is not
        // necessarily set when this returns.
        controller.startCommand(0, 1);
        waitFor(() -> PcftService.server != null);
        assertTrue(PcftService.server instanceof HttpServerImpl);
        HttpServerImpl server = (HttpServerImpl) PcftService.server;
        waitFor(() -> server.wasStarted() && server.serviceRef != null);   // the service is handed over just after start()
        String base = "http://127.0.0.1:" + HttpServerImpl.PORT;

        // A new client is refused and the user is asked through a notification.
        HttpURLConnection first = (HttpURLConnection) new URL(base + "/fm/api.php?action=download&path=/hello.txt").openConnection();
        // Opening the response code sends the request. A client the user has not approved is
        // refused.
        assertEquals(403, first.getResponseCode());
        // Keyed by client address; the value is the id of the prompt notification.
        waitFor(() -> service.clientNotificationIds.containsKey("127.0.0.1"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification prompt = shadowOf(nm).getNotification(service.clientNotificationIds.get("127.0.0.1"));
        assertNotNull(prompt);
        assertEquals("ALLOW", prompt.actions[0].title.toString());

        // The ALLOW action is a start command with the client's address.
        Intent allow = new Intent(context, PcftService.class).setAction("com.fenlerel.action_allow_client")
                .putExtra("ip_adrress_extra", "127.0.0.1");
        // Called directly with startId 2. The extra key must be spelled exactly as the service
        // reads it.
        service.onStartCommand(allow, 0, 2);
        // The allow is applied to the server asynchronously, so the test waits for the map entry
        // to become TRUE.
        waitFor(() -> Boolean.TRUE.equals(server.allowedClients.get("127.0.0.1")));

        HttpURLConnection list = (HttpURLConnection) new URL(base + "/fm/api.php").openConnection();
        // A form POST whose postData field carries the URL-encoded JSON request
        // {"action":"list","path":"/"}.
        list.setDoOutput(true);
        list.setRequestMethod("POST");
        list.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = list.getOutputStream()) {
            os.write(("postData=" + URLEncoder.encode("{\"action\":\"list\",\"path\":\"/\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The reply is a JSON object whose result array holds one object per entry, each with a
        // name.
        JSONArray items = new JSONObject(HttpTestSupport.readBody(list)).getJSONArray("result");
        boolean found = false;
        for (int i = 0; i < items.length(); i++)
            found |= "hello.txt".equals(items.getJSONObject(i).getString("name"));
        assertTrue(found);

        HttpURLConnection up = HttpTestSupport.upload(base + "/fm/upload.php", "/", "from_pc.txt", "sent from a pc");
        assertEquals(200, up.getResponseCode());
        HttpTestSupport.readBody(up);
        // An upload to "/" lands directly in the storage root.
        assertTrue(new File(root, "from_pc.txt").isFile());

        // URLEncoder turns "/" into %2F, so the path reaches the server as %2Ffrom_pc.txt and the
        // server has to decode it.
        HttpURLConnection down = (HttpURLConnection) new URL(base + "/fm/api.php?action=download&path="
                + URLEncoder.encode("/from_pc.txt", "UTF-8")).openConnection();
        // The download returns exactly the text the upload sent.
        assertEquals("sent from a pc", HttpTestSupport.readBody(down));
    }
}
