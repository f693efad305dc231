package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

/** Downloads: the service fetches an http link (as BaseFileActivity hands it over) into the public Downloads folder. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {
    private NanoHTTPD server;

    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    @Test
    public void anHttpLinkIsSavedInDownloads() throws Exception {
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return "/files/report.txt".equals(session.getUri())
                        ? newFixedLengthResponse(Response.Status.OK, "text/plain", "quarterly numbers")
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        String url = "http://127.0.0.1:" + server.getListeningPort() + "/files/report.txt";

        Intent download = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.class);
        download.putExtra("actionMode", 1);
        download.putExtra("fileUrl", url);
        download.putExtra("fileMimeType", "text/plain");
        Robolectric.buildService(FileDownloadService.class, download).create().startCommand(0, 1);

        // a fresh file named after the link, never one that was there
        File saved = null;
        for (int i = 0; i < 300 && (saved == null || saved.length() < 17); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = FileDownloadService.downloadDir.listFiles((dir, name) -> name.startsWith("report.txt") && name.endsWith(".txt"));
            saved = files != null && files.length == 1 ? files[0] : null;
        }
        assertNotNull(saved);
        assertEquals("quarterly numbers", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
