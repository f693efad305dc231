package replacement.gdrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * A small working replacement for Google Drive v3 and the OAuth2 userinfo on loopback, for the
 * calls the app makes through google-api-services-drive: files list (the q forms the app writes:
 * "'id' in parents", sharedWithMe, name='..', mimeType contains '..', fileExtension = '..',
 * trashed=false), get (metadata, alt=media), export, create and update (metadata, or content by the
 * resumable upload protocol), thumbnails at the thumbnailLink it gives, userinfo, and the OAuth2
 * token endpoint's code exchange (codes a sign-in handed out, see addCode). One user's
 * files are kept in memory. The app is pointed at it by setting the "google" entry of the
 * preferences "cloud_service_hosts" to "127.0.0.1:&lt;port&gt;" (DriveService, AuthFinisher, GoogleAuth).
 */
public class DriveReplacementServer extends NanoHTTPD {

    static final String FOLDER = "application/vnd.google-apps.folder";

    static final class Node {
        final String id;
        String name;
        String mimeType;
        List<String> parents = new ArrayList<>();
        boolean trashed;
        boolean shared;
        String description = "";
        byte[] data = new byte[0];
        long modified = System.currentTimeMillis();

        Node(String id) {
            this.id = id;
        }
    }

    static final class Upload {
        final Node node;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(Node node) {
            this.node = node;
        }
    }

    private final Map<String, Node> nodes = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final String rootId;
    private final int pageSize;

    public DriveReplacementServer(int pageSize) {
        super("127.0.0.1", 0);
        this.pageSize = pageSize;
        Node root = new Node("r0");
        root.name = "My Drive";
        root.mimeType = FOLDER;
        nodes.put(root.id, root);
        rootId = root.id;
    }

    /**
     * A token the server accepts, for the user with that e-mail.
     */
    public void addToken(String token, String email) {
        tokens.put(token, email);
    }

    /**
     * An authorization code that Google's sign-in page hands out; /token exchanges it once for token.
     */
    public void addCode(String code, String token) {
        codes.put(code, token);
    }

    public String getHostSetting() {
        return "127.0.0.1:" + getListeningPort();
    }

    /**
     * Adds a file (data non-null) or folder under parentId ("root" for the top); shared marks it as
     * shared with the user. Returns its id.
     */
    public String put(String parentId, String name, byte[] data, boolean shared) {
        Node n = new Node(newId());
        n.name = name;
        n.mimeType = data == null ? FOLDER : guessMime(name);
        n.data = data != null ? data : new byte[0];
        n.shared = shared;
        if (parentId != null)
            n.parents.add(resolve(parentId));
        nodes.put(n.id, n);
        return n.id;
    }

    /**
     * The stored content of the file id, or null when there is none.
     */
    public byte[] content(String id) {
        Node n = nodes.get(id);
        return n != null ? n.data : null;
    }

    /**
     * The id of the child named name under parentId that is not trashed, or null.
     */
    public String find(String parentId, String name) {
        String p = resolve(parentId);
        for (Node n : nodes.values())
            if (!n.trashed && name.equals(n.name) && n.parents.contains(p))
                return n.id;
        return null;
    }

    private String newId() {
        return "f" + Long.toHexString(ids.incrementAndGet());
    }

    private String resolve(String id) {
        return "root".equals(id) ? rootId : id;
    }

    private static String guessMime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png"))
            return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
            return "image/jpeg";
        if (n.endsWith(".txt"))
            return "text/plain";
        return "application/octet-stream";
    }

    private static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    private JSONObject json(Node n, String host) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", n.id);
        o.put("name", n.name);
        o.put("mimeType", n.mimeType);
        o.put("modifiedTime", iso(n.modified));
        if (!FOLDER.equals(n.mimeType)) {
            o.put("size", String.valueOf(n.data.length));
            int dot = n.name.lastIndexOf('.');
            if (dot > 0)
                o.put("fileExtension", n.name.substring(dot + 1));
            if (n.mimeType.startsWith("image/"))
                o.put("thumbnailLink", "http://" + host + "/thumb/" + n.id + "=s220");
        }
        o.put("description", n.description);
        o.put("capabilities", new JSONObject().put("canEdit", !n.shared).put("canRename", !n.shared));
        o.put("ownedByMe", !n.shared);
        o.put("trashed", n.trashed);
        o.put("parents", new JSONArray(n.parents));
        return o;
    }

    // ---- HTTP ----

    private static Response error(Response.Status status, String reason) {
        String body = "{\"error\":{\"code\":" + status.getRequestStatus() + ",\"message\":\"" + reason
                + "\",\"errors\":[{\"reason\":\"" + reason + "\",\"message\":\"" + reason + "\"}]}}";
        return newFixedLengthResponse(status, "application/json", body);
    }

    private static Response ok(Object o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", o.toString());
    }

    private static byte[] readBody(IHTTPSession s) throws IOException {
        // The client sends gzipped bodies of unknown length in chunks.
        byte[] buf = replacement.dropbox.DropboxReplacementServer.readBody(s);
        if ("gzip".equalsIgnoreCase(s.getHeaders().get("content-encoding"))) {
            try (InputStream z = new java.util.zip.GZIPInputStream(new ByteArrayInputStream(buf))) {
                buf = z.readAllBytes();
            }
        }
        return buf;
    }

    @Override
    public Response serve(IHTTPSession s) {
        try {
            String uri = s.getUri();
            if (uri.startsWith("/download/drive/"))
                uri = uri.substring("/download".length()); // media downloads of the newer Drive library
            String host = s.getHeaders().get("host");
            if (uri.equals("/token"))
                return exchange(new String(readBody(s), StandardCharsets.UTF_8));
            String auth = s.getHeaders().get("authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            if (token == null || !tokens.containsKey(token))
                return error(Response.Status.UNAUTHORIZED, "authError");
            String method = s.getMethod().name();
            String override = s.getHeaders().get("x-http-method-override");
            if (override != null)
                method = override;
            byte[] body = readBody(s);
            Map<String, String> q = s.getParms();

            if (uri.equals("/oauth2/v2/userinfo"))
                return ok(new JSONObject().put("email", tokens.get(token)));
            if (uri.startsWith("/thumb/"))
                return thumbnail(uri.substring("/thumb/".length()));
            if (uri.startsWith("/upload/drive/v3/files"))
                return upload(method, uri.substring("/upload/drive/v3/files".length()), q, body, s, host);
            if (uri.equals("/drive/v3/files") && "GET".equals(method))
                return list(q, host);
            if (uri.equals("/drive/v3/files") && "POST".equals(method)) {
                Node n = create(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                return n != null ? ok(json(n, host)) : error(Response.Status.NOT_FOUND, "notFound");
            }
            Matcher m = Pattern.compile("/drive/v3/files/([^/]+)(/export)?").matcher(uri);
            if (m.matches()) {
                Node n = nodes.get(resolve(m.group(1)));
                if (n == null)
                    return error(Response.Status.NOT_FOUND, "notFound");
                if (m.group(2) != null)
                    return export(n, q.get("mimeType"));
                if ("GET".equals(method)) {
                    if ("media".equals(q.get("alt")))
                        return newFixedLengthResponse(Response.Status.OK, n.mimeType, new ByteArrayInputStream(n.data), n.data.length);
                    return ok(json(n, host));
                }
                if ("PATCH".equals(method)) {
                    update(n, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    return ok(json(n, host));
                }
            }
            return error(Response.Status.NOT_FOUND, "notFound");
        } catch (JSONException | IOException e) {
            return error(Response.Status.BAD_REQUEST, "badRequest");
        }
    }

    /** The new file or folder; null when the service holds no parent of that id (it refuses, 404). */
    private Node create(JSONObject meta) throws JSONException {
        JSONArray parents = meta.optJSONArray("parents");
        String parent = parents != null && parents.length() > 0 ? resolve(parents.getString(0)) : rootId;
        if (!nodes.containsKey(parent))
            return null;
        Node n = new Node(newId());
        n.name = meta.optString("name", "Untitled");
        n.mimeType = meta.optString("mimeType", guessMime(n.name));
        n.parents.add(parent);
        nodes.put(n.id, n);
        return n;
    }

    private static void update(Node n, JSONObject meta) throws JSONException {
        if (meta.has("name"))
            n.name = meta.getString("name");
        if (meta.has("mimeType"))
            n.mimeType = meta.getString("mimeType");
        if (meta.has("trashed"))
            n.trashed = meta.getBoolean("trashed");
        n.modified = System.currentTimeMillis();
    }

    private Response export(Node n, String mime) {
        if (!n.mimeType.startsWith("application/vnd.google-apps."))
            return error(Response.Status.FORBIDDEN, "fileNotExportable");
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(n.data), n.data.length);
    }

    private Response thumbnail(String spec) throws IOException {
        int eq = spec.lastIndexOf("=s");
        Node n = nodes.get(eq < 0 ? spec : spec.substring(0, eq));
        if (n == null)
            return error(Response.Status.NOT_FOUND, "notFound");
        int size = eq < 0 ? 220 : Integer.parseInt(spec.substring(eq + 2));
        Bitmap bmp = BitmapFactory.decodeByteArray(n.data, 0, n.data.length);
        if (bmp == null)
            return error(Response.Status.NOT_FOUND, "notFound");
        float scale = Math.min(1f, size / (float) Math.max(bmp.getWidth(), bmp.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] b = out.toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(b), b.length);
    }

    // ---- listing ----

    private static final Pattern IN_PARENTS = Pattern.compile("'([^']*)' in parents");
    private static final Pattern NAME_IS = Pattern.compile("name='((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern MIME_CONTAINS = Pattern.compile("mimeType contains '([^']*)'");
    private static final Pattern EXT_IS = Pattern.compile("fileExtension = '([^']*)'");

    private boolean matches(Node n, String q) {
        if (n.id.equals(rootId))
            return false;
        if (q.contains("trashed=false") && n.trashed)
            return false;
        Matcher m = IN_PARENTS.matcher(q);
        if (m.find() && !n.parents.contains(resolve(m.group(1))))
            return false;
        if (q.contains("sharedWithMe") && !n.shared)
            return false;
        m = NAME_IS.matcher(q);
        if (m.find() && !m.group(1).replace("\\'", "'").replace("\\\\", "\\").equals(n.name))
            return false;
        boolean anyType = false;
        boolean typeOk = false;
        for (m = MIME_CONTAINS.matcher(q); m.find(); ) {
            anyType = true;
            typeOk |= n.mimeType.contains(m.group(1));
        }
        int dot = n.name.lastIndexOf('.');
        String ext = dot > 0 ? n.name.substring(dot + 1) : "";
        for (m = EXT_IS.matcher(q); m.find(); ) {
            anyType = true;
            typeOk |= ext.equals(m.group(1));
        }
        return !anyType || typeOk;
    }

    private Response list(Map<String, String> q, String host) throws JSONException {
        String query = q.get("q") != null ? q.get("q") : "";
        List<Node> found = new ArrayList<>();
        for (Node n : nodes.values())
            if (matches(n, query))
                found.add(n);
        found.sort((a, b) -> a.id.compareTo(b.id));
        int from = q.get("pageToken") != null ? Integer.parseInt(q.get("pageToken")) : 0;
        int to = Math.min(found.size(), from + pageSize);
        JSONArray files = new JSONArray();
        for (int i = from; i < to; i++)
            files.put(json(found.get(i), host));
        JSONObject o = new JSONObject().put("files", files);
        if (to < found.size())
            o.put("nextPageToken", String.valueOf(to));
        return ok(o);
    }

    /**
     * The authorization-code grant: the form's code, once, for its token; any other is invalid_grant.
     */
    private Response exchange(String form) throws JSONException {
        String code = null;
        boolean grant = false;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("code"))
                code = value;
            grant |= kv[0].equals("grant_type") && value.equals("authorization_code");
        }
        String token = grant && code != null ? codes.remove(code) : null;
        if (token == null)
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"error\":\"invalid_grant\"}");
        return ok(new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
    }

    // ---- resumable uploads ----

    /**
     * The status of a resumable upload that waits for more bytes.
     */
    static final Response.IStatus RESUME_INCOMPLETE = new Response.IStatus() {
        @Override
        public String getDescription() {
            return "308 Resume Incomplete";
        }

        @Override
        public int getRequestStatus() {
            return 308;
        }
    };

    private Response upload(String method, String rest, Map<String, String> q, byte[] body, IHTTPSession s, String host)
            throws JSONException {
        String uploadId = q.get("upload_id");
        if (uploadId == null) {
            // the initiation: metadata in the body, content in the following PUTs
            JSONObject meta = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
            Node n;
            if (rest.startsWith("/")) {
                n = nodes.get(resolve(rest.substring(1)));
                if (n == null)
                    return error(Response.Status.NOT_FOUND, "notFound");
                update(n, meta);
            } else if ((n = create(meta)) == null) {
                return error(Response.Status.NOT_FOUND, "notFound");
            }
            String id = newId();
            uploads.put(id, new Upload(n));
            Response r = newFixedLengthResponse(Response.Status.OK, "application/json", "");
            r.addHeader("Location", "http://" + host + "/upload/drive/v3/files" + rest + "?uploadType=resumable&upload_id=" + id);
            return r;
        }
        Upload up = uploads.get(uploadId);
        if (up == null)
            return error(Response.Status.NOT_FOUND, "notFound");
        up.data.write(body, 0, body.length);
        String range = s.getHeaders().get("content-range");
        boolean last = range == null || !range.endsWith("/*");
        if (range != null && !last) {
            Response r = newFixedLengthResponse(RESUME_INCOMPLETE, "text/plain", "");
            r.addHeader("Range", "bytes=0-" + (up.data.size() - 1));
            return r;
        }
        up.node.data = up.data.toByteArray();
        up.node.modified = System.currentTimeMillis();
        uploads.remove(uploadId);
        return ok(json(up.node, host));
    }
}
