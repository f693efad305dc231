package app.cache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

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
}
