package app.cache;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;

/** For the tests of the app's local HTTP server. */
public final class HttpTestSupport {
    private HttpTestSupport() {
    }

    /** The answer's body as UTF-8 text: the error body for a status of 400 or more. */
    public static String readBody(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** A browser's form upload: the "destination" field and one file as "file-0"; the connection, answered. */
    public static HttpURLConnection upload(String url, String destination, String fileName, String content) throws Exception {
        String boundary = "----pcft";
        HttpURLConnection up = (HttpURLConnection) new URL(url).openConnection();
        up.setDoOutput(true);
        up.setRequestMethod("POST");
        up.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"destination\"\r\n\r\n" + destination + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file-0\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
        try (OutputStream os = up.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        up.getResponseCode();
        return up;
    }

    /**
     * A class rule for the tests that serve on the app's fixed port 1200: test classes run in parallel JVMs, so each
     * holds a lock file of the machine for the port while it runs.
     */
    public static TestRule port1200() {
        return new ExternalResource() {
            private RandomAccessFile file;
            private FileLock lock;

            @Override
            protected void before() throws Throwable {
                file = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "filemano-port-1200.lock"), "rw");
                lock = file.getChannel().lock();
            }

            @Override
            protected void after() {
                try {
                    lock.release();
                    file.close();
                } catch (Exception ignored) {
                }
            }
        };
    }
}
