/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.c;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import e.l.a.a.j_2;
import e.l.a.b.e_2;
import e.l.a.d.o_2;
import e.l.a.f.Core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One sign-in to the service at baseUrl (stands in for the Microsoft account sign-in). The token
 * comes from the service's token url (the replacement server hands out the token of the user signed
 * in on its side); then the drive's owner is read. On success the signed-in client is a and the
 * user's name b.
 */
public class d_2 {
    public final String baseUrl;
    public volatile o_2 a;
    public volatile String b;

    public d_2(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Signs in on a background thread and answers callback on the main thread. */
    public void a(e_2 callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                o_2 client = new o_2(baseUrl, requestToken());
                HttpURLConnection conn = new Core(baseUrl + "/drive", client, null).send("GET", null, null);
                JsonObject drive = Core.readJson(conn);
                String name = drive.getAsJsonObject("owner").getAsJsonObject("user").get("displayName").getAsString();
                a = client;
                b = name;
                main.post(() -> callback.b(new j_2(name)));
            } catch (ClientException e) {
                main.post(() -> callback.a(e));
            } catch (IOException | RuntimeException e) {
                ClientException error = new ClientException("OneDrive sign-in failed", e, OneDriveErrorCodes.GeneralException);
                main.post(() -> callback.a(error));
            }
        }, "OneDrive sign-in").start();
    }

    private String requestToken() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/auth/token").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().close();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new ClientException("Sign-in refused: HTTP " + conn.getResponseCode(), null, OneDriveErrorCodes.Unauthenticated);
        return Core.readJson(conn).get("access_token").getAsString();
    }
}
