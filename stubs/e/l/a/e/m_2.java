/* Stands in for a type of the OneDrive SDK for Android (obfuscated names as the app calls them; not
 * served by any registry). Own code written from the app's callers; it speaks HTTP to the service the
 * client was made for (a loopback replacement: replacement.onedrive.OneDriveReplacementServer). */
package e.l.a.e;

import com.google.gson.JsonObject;

import e.l.a.d.k_2;
import e.l.a.f.Body;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** A drive item: id (f), name (i), folder facet (q, null for a file), last modified (h), size (k). */
public class m_2 implements Body {
    public String f;
    public String i;
    public k_2 q;
    public Calendar h;
    public Long k;

    static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    protected void fill(JsonObject json) {
        f = json.has("id") ? json.get("id").getAsString() : null;
        i = json.has("name") ? json.get("name").getAsString() : null;
        k = json.has("size") ? json.get("size").getAsLong() : null;
        if (json.has("folder")) {
            q = new k_2();
            JsonObject folder = json.getAsJsonObject("folder");
            if (folder.has("childCount"))
                q.a = folder.get("childCount").getAsInt();
        }
        if (json.has("lastModifiedDateTime")) {
            try {
                h = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                h.setTime(isoFormat().parse(json.get("lastModifiedDateTime").getAsString()));
            } catch (ParseException e) {
                h = null;
            }
        }
    }

    /** The fields that are set, as a create or update body. */
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (i != null)
            json.addProperty("name", i);
        if (q != null)
            json.add("folder", new JsonObject());
        return json;
    }
}
