/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.d;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import e.l.a.f.Core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/** Sends one chunk of an upload session. */
public class HttpProvider {
    /**
     * PUTs body to the session; the result holds the uploaded item (a) when the upload is complete,
     * else the ranges the session still expects (b).
     */
    public c_2 a(Core request, Class<?> resultClass, byte[] body, e.l.a.b.c_2 handler) throws ClientException {
        HttpURLConnection conn = request.send("PUT", body, "application/octet-stream");
        try {
            JsonObject json = Core.readJson(conn);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
                List<String> ranges = new ArrayList<>();
                JsonArray next = json.getAsJsonArray("nextExpectedRanges");
                for (int i = 0; i < next.size(); i++)
                    ranges.add(next.get(i).getAsString());
                return new c_2<>(null, ranges);
            }
            return new c_2<>(handler.a(json), null);
        } catch (IOException e) {
            throw new ClientException("Upload answer unreadable", e, OneDriveErrorCodes.GeneralException);
        }
    }
}
