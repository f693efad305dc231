/*
 * Runs the app's notification check against a local HttpServer and checks both the request the app
 * sends and the message that gets stored. startAppsServer listens on a free loopback port, records
 * each form body posted under /api, answers with the given JSON, and points ConnectConfig at
 * itself through overrideProperties. The @After hook clears that override and stops the server.
 * The check finishes asynchronously, so the test polls the message center while idling the main
 * looper.
 */
package com.fenlerel.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.libfilemng.search.EnumerateFilesService;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.eula.EulaUtils;
import connect.login.ConnectConfig;

/**
 * Apps server client (job 32): the notification check asks the apps server (here a loopback
 * server, pointed at by the apps-address setting) for this app's custom messages and files them in
 * the message center.
 */
@RunWith(RobolectricTestRunner.class)
public class MsAppsClientTest {
    HttpServer server;
    /**
     * A copy-on-write list, because the server's handler thread adds to it while the test thread
     * reads it.
     */
    final CopyOnWriteArrayList<String> requests = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        // Cleared so later tests read the normal configuration again.
        ConnectConfig.overrideProperties = null;
        if (server != null)
            server.stop(0);
    }

    /** A loopback apps server, pointed at by the apps-address setting: it keeps each request's form and answers json. */
    public static HttpServer startAppsServer(String json, List<String> requests) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the address
        // setting; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            // The whole request body is read before the reply is written, so every recorded form
            // is complete.
            in.transferTo(form);
            requests.add(form.toString("UTF-8"));
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The content length is the byte count of the UTF-8 body, which differs from the
            // string length for non-ASCII text.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Properties p = new Properties();
        // The port comes from the address the server actually bound, which is only known after
        // start().
        p.setProperty("apps-address", "http://127.0.0.1:" + server.getAddress().getPort());
        ConnectConfig.overrideProperties = p;
        return server;
    }

    @Test
    public void customMessagesOfTheAppsServerReachTheMessageCenter() throws Exception {
        server = startAppsServer("[{\"id\":\"spring-offer\",\"payload\":{},\"items\":{\"en\":{\"lang\":\"en\","
                + "\"title\":\"Spring offer\",\"content\":\"Two months free\",\"payload\":{}}}}]", requests);
        EulaUtils.accept();

        // The result of the check is seen only through the message center, so nothing is returned
        // here.
        EnumerateFilesService.checkForNotifications(null);
        // At most 100 rounds of a 100 ms looper idle plus a 50 ms sleep, about 15 s. The loop
        // stops as soon as the message with id spring-offer is stored.
        for (int i = 0; i < 100 && MessageCenterController.getInstance().getCustomMessageByID("spring-offer") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        // A single recorded request shows the check asked the server only once.
        assertEquals(1, requests.size());
        String form = requests.get(0);
        // The form is passed as the failure message, so a failing check prints the whole request
        // body.
        assertTrue(form, form.contains("command=get-messages"));
        assertTrue(form, form.contains("tag=" + RuntimeEnvironment.getApplication().getPackageName()));
        Object stored = MessageCenterController.getInstance().getCustomMessageByID("spring-offer");
        assertNotNull("the server's message is in the message center", stored);
        // The title comes from the en item of the JSON reply.
        assertEquals("Spring offer", ((CustomMessage) stored).getTitle());
    }
}
