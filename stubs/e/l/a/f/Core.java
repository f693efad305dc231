/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.f;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import e.l.a.d.o_2;
import e.l.a.h.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The url, client, query options and headers of one request, and its sending. */
public class Core {
    public final String url;
    public final o_2 c;
    public final List<c_2> e_3 = new ArrayList<>();
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Core(String url, o_2 client, List options) {
        this.url = url;
        c = client;
        if (options != null)
            for (Object o : options)
                e_3.add((c_2) o);
    }

    /** The url with the query options. */
    public URL c() {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (c_2 o : e_3) {
                sb.append(sep).append(URLEncoder.encode(o.a, "UTF-8")).append('=').append(URLEncoder.encode(o.b, "UTF-8"));
                sep = '&';
            }
            return new URL(sb.toString());
        } catch (IOException e) {
            throw new ClientException("Bad url " + url, e, OneDriveErrorCodes.GeneralException);
        }
    }

    /** Sends the request; an answer of 400 or more ends in a ClientException of the service's error code. */
    public HttpURLConnection send(String method, byte[] body, String contentType) throws ClientException {
        try {
            HttpURLConnection conn = (HttpURLConnection) c().openConnection();
            // HttpURLConnection knows no PATCH: the service takes the method from this header.
            conn.setRequestMethod("PATCH".equals(method) ? "POST" : method);
            conn.setRequestProperty("X-HTTP-Method-Override", method);
            conn.setRequestProperty("Authorization", "bearer " + c.token);
            for (Map.Entry<String, String> h : headers.entrySet())
                conn.setRequestProperty(h.getKey(), h.getValue());
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null)
                    conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            if (status >= 400)
                throw error(conn, status);
            return conn;
        } catch (IOException e) {
            throw new ClientException("OneDrive request failed: " + method + " " + url, e, OneDriveErrorCodes.GeneralException);
        }
    }

    private static ClientException error(HttpURLConnection conn, int status) {
        String code = null;
        String message = "HTTP " + status;
        try (InputStream in = conn.getErrorStream()) {
            if (in != null) {
                JsonObject err = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("error");
                code = err.get("code").getAsString();
                message = err.get("message").getAsString();
            }
        } catch (Exception ignored) {
            // no error body
        }
        OneDriveErrorCodes kind = OneDriveErrorCodes.GeneralException;
        if (status == 401)
            kind = OneDriveErrorCodes.Unauthenticated;
        else if ("nameAlreadyExists".equals(code))
            kind = OneDriveErrorCodes.NameAlreadyExists;
        else if ("itemNotFound".equals(code))
            kind = OneDriveErrorCodes.ItemNotFound;
        return new ClientException(message, null, kind);
    }

    /** The JSON body of the answer; null for an answer without one. */
    public static JsonObject readJson(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
            return null;
        try (InputStream in = conn.getInputStream()) {
            JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        }
    }
}
