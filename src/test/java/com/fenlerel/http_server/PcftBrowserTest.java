package com.fenlerel.http_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.fenlerel.filemano.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.cache.HttpServerImpl;
import app.cache.HttpTestSupport;

/**
 * PC file transfer as a browser on the PC uses it: the screen's switch starts the server (connections
 * allowed without approval); the address's page lists the storage, a file's link downloads it and
 * the page's form uploads a file into the folder; a second upload of the same name keeps the first.
 */
@RunWith(RobolectricTestRunner.class)
public class PcftBrowserTest {
    @ClassRule
    public static final TestRule portLock = HttpTestSupport.port1200();


    /** The screen with connections allowed without approval, its switch on, and the service that the switch starts running. */
    private static ServiceController<PcftService> startFromTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PcftActivity activity = Robolectric.buildActivity(PcftActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ok_cancel_fragment_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.http_server_fragment_connections_setting_switch).performClick();
        while (shadowOf(app).getNextStartedService() != null) ; // the services the app's start ran
        activity.findViewById(R.id.http_server_fragment_server_switch).performClick();
        return runStartedService();
    }

    /** Runs the service that the screen's switch started, until its server is up. */
    static ServiceController<PcftService> runStartedService() throws Exception {
        ServiceController<PcftService> service = Robolectric.buildService(PcftService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 200 && (PcftService.server == null || !PcftService.server.wasStarted()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return service;
    }

    private static String get(String url) throws Exception {
        return HttpTestSupport.readBody((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aBrowserListsDownloadsAndUploads() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Files.write(new File(root, "hello.txt").toPath(), "hi".getBytes(StandardCharsets.UTF_8));
        ServiceController<PcftService> service = startFromTheScreen();
        try {
            String base = "http://127.0.0.1:" + HttpServerImpl.PORT;
            String page = get(base + "/");
            Matcher link = Pattern.compile("href=\"/?([^\"]*hello\\.txt)\"").matcher(page);
            assertTrue(page, link.find());
            assertEquals("hi", get(base + "/" + link.group(1)));

            Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"destination\" value=\"([^\"]*)\"").matcher(page);
            assertTrue(page, form.find());
            HttpTestSupport.upload(base + form.group(1), form.group(2), "from_pc.txt", "sent from a pc");
            assertEquals("sent from a pc", read(new File(root, "from_pc.txt")));

            // the same name once more: the file on the phone is kept
            HttpTestSupport.upload(base + form.group(1), form.group(2), "from_pc.txt", "again");
            assertEquals("sent from a pc", read(new File(root, "from_pc.txt")));
        } finally {
            service.destroy();
        }
    }
}
