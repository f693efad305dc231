/*
 * Imitates the OneDrive v1.0 REST calls and the token hand-out on loopback over one local folder,
 * so its answers show nothing about how the real service replies; the comments below mark only
 * where it plainly does less than OneDrive.
 */
package replacement.onedrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;
import replacement.dropbox.DropboxReplacementServer;

/**
 * A small working replacement for the OneDrive API (v1.0) on loopback, for the calls the app makes
 * through the OneDrive SDK stand-in (e.l.a.*): the drive and its owner, items by id or root, their
 * children (paged), folder creation, rename, delete, content, thumbnails and upload sessions with
 * chunks. It also stands in for the Microsoft account sign-in: POST /v1.0/auth/token hands out the
 * token of the user signed in with signIn (none: 401). It keeps one user's files in a local folder;
 * an item's id is "r" and the hex of its path under that folder. The app is pointed at it by setting
 * the "skydrive" entry of the preferences "cloud_service_hosts" to "127.0.0.1:&lt;port&gt;"
 * (OneDriveAccount).
 */
public class OneDriveReplacementServer extends NanoHTTPD {
    private static final String API = "/v1.0";
    private static final Pattern SESSION = Pattern.compile(":/(.+):/action\\.createUploadSession");
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
    private static final Pattern SIZE = Pattern.compile("c(\\d+)x(\\d+)_Crop");

    private final File root;
    private final int pageSize;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private volatile String signedIn;

    private static final class Upload {
        final File target;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(File target) {
            this.target = target;
        }
    }

    private static final class ApiError extends Exception {
        final Response.Status status;
        final String code;

        ApiError(Response.Status status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /**
     * pageSize is the number of items of one children page.
     */
    public OneDriveReplacementServer(File root, int pageSize) {
        super("127.0.0.1", 0);
        this.root = root;
        this.pageSize = pageSize;
        root.mkdirs();
    }

    /**
     * The user displayName signs in on the sign-in page: later sign-ins get token.
     */
    public void signIn(String token, String displayName) {
        tokens.put(token, displayName);
        signedIn = token;
    }

    public String getHostSetting() {
        return "127.0.0.1:" + getListeningPort();
    }

    private String base() {
        return "http://" + getHostSetting() + API;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String path = session.getUri();
            if (!path.startsWith(API + "/"))
                throw new ApiError(Response.Status.NOT_FOUND, "invalidRequest", path);
            path = path.substring(API.length());
            String method = session.getMethod().name();
            String override = session.getHeaders().get("x-http-method-override");
            if (override != null)
                method = override.toUpperCase(Locale.US);
            byte[] body = DropboxReplacementServer.readBody(session);
            if (path.equals("/auth/token") && method.equals("POST")) {
                String token = signedIn;
                if (token == null)
                    throw new ApiError(Response.Status.UNAUTHORIZED, "unauthenticated", "nobody signed in");
                JsonObject o = new JsonObject();
                o.addProperty("access_token", token);
                o.addProperty("token_type", "bearer");
                return json(Response.Status.OK, o);
            }
            if (path.startsWith("/thumbdata/") && method.equals("GET"))   // thumbnail addresses are served without a token
                return thumbnailData(file(path.substring(11)), session.getParameters());
            String auth = session.getHeaders().get("authorization");
            String token = auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7) : null;
            if (token == null || !tokens.containsKey(token))
                throw new ApiError(Response.Status.UNAUTHORIZED, "unauthenticated", "invalid token");
            if (path.equals("/drive") && method.equals("GET"))
                return json(Response.Status.OK, drive(tokens.get(token)));
            if (path.startsWith("/upload/") && method.equals("PUT"))
                return chunk(path.substring(8), session, body);
            if (path.startsWith("/drive/"))
                return item(path.substring(7), method, session.getParameters(), body);
            throw new ApiError(Response.Status.NOT_FOUND, "invalidRequest", path);
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject o = new JsonObject();
            o.add("error", error);
            return json(e.status, o);
        } catch (IOException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private static Response json(Response.Status status, JsonObject o) {
        return newFixedLengthResponse(status, "application/json", o.toString());
    }

    private JsonObject drive(String displayName) {
        JsonObject user = new JsonObject();
        user.addProperty("displayName", displayName);
        JsonObject owner = new JsonObject();
        owner.add("user", user);
        JsonObject o = new JsonObject();
        o.addProperty("id", "replacement");
        o.addProperty("driveType", "personal");
        o.add("owner", owner);
        return o;
    }

    // ---- items ----

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder("r");
        for (byte b : s.getBytes(StandardCharsets.UTF_8))
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private String id(File f) {
        String rel = root.toURI().relativize(f.toURI()).getPath();
        if (rel.endsWith("/"))
            rel = rel.substring(0, rel.length() - 1);
        return hex(rel);
    }

    private File file(String id) throws ApiError {
        if (!id.startsWith("r") || id.length() % 2 != 1)
            throw new ApiError(Response.Status.NOT_FOUND, "itemNotFound", id);
        byte[] bytes = new byte[(id.length() - 1) / 2];
        try {
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(id.substring(1 + 2 * i, 3 + 2 * i), 16);
        } catch (NumberFormatException e) {
            throw new ApiError(Response.Status.NOT_FOUND, "itemNotFound", id);
        }
        String rel = new String(bytes, StandardCharsets.UTF_8);
        if (rel.contains(".."))
            throw new ApiError(Response.Status.NOT_FOUND, "itemNotFound", id);
        File f = rel.isEmpty() ? root : new File(root, rel);
        if (!f.exists())
            throw new ApiError(Response.Status.NOT_FOUND, "itemNotFound", id);
        return f;
    }

    private JsonObject itemJson(File f) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id(f));
        o.addProperty("name", f.equals(root) ? "root" : f.getName());
        o.addProperty("lastModifiedDateTime", iso.format(new Date(f.lastModified())));
        if (f.isDirectory()) {
            String[] children = f.list();
            JsonObject folder = new JsonObject();
            folder.addProperty("childCount", children != null ? children.length : 0);
            o.add("folder", folder);
            o.addProperty("size", 0);
        } else {
            o.add("file", new JsonObject());
            o.addProperty("size", f.length());
        }
        if (f.equals(root))
            o.add("root", new JsonObject());
        else {
            JsonObject parent = new JsonObject();
            parent.addProperty("id", id(f.getParentFile()));
            o.add("parentReference", parent);
        }
        return o;
    }

    private Response item(String path, String method, Map<String, List<String>> query, byte[] body)
            throws ApiError, IOException {
        String id;
        String rest;
        if (path.startsWith("root")) {
            id = "r";
            rest = path.substring(4);
        } else if (path.startsWith("items/")) {
            int end = 6;
            while (end < path.length() && path.charAt(end) != '/' && path.charAt(end) != ':')
                end++;
            id = path.substring(6, end);
            rest = path.substring(end);
        } else {
            throw new ApiError(Response.Status.NOT_FOUND, "invalidRequest", path);
        }
        File f = file(id);
        // Path addressing such as "root:/folder/file:" is resolved here only for creating upload
        // sessions; any other call with a path after "root:" falls to the default case and gets
        // 404, whereas OneDrive accepts path-based addresses for ordinary item calls too.
        Matcher session = SESSION.matcher(rest);
        if (session.matches() && method.equals("POST"))
            return createSession(f, session.group(1));
        switch (rest + " " + method) {
            case " GET":
                return json(Response.Status.OK, itemJson(f));
            case " PATCH":
                return json(Response.Status.OK, rename(f, JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("name").getAsString()));
            case " DELETE":
                delete(f);
                return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", "");
            case "/children GET":
                return json(Response.Status.OK, children(f, path, query));
            case "/children POST":
                return json(Response.Status.CREATED, createChild(f, JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject()));
            case "/content GET":
                if (f.isDirectory())
                    throw new ApiError(Response.Status.BAD_REQUEST, "invalidRequest", "a folder has no content");
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
            case "/thumbnails GET":
                return json(Response.Status.OK, thumbnails(f, query));
            default:
                throw new ApiError(Response.Status.NOT_FOUND, "invalidRequest", rest + " " + method);
        }
    }

    private JsonObject children(File folder, String path, Map<String, List<String>> query) throws ApiError {
        if (!folder.isDirectory())
            throw new ApiError(Response.Status.BAD_REQUEST, "invalidRequest", "not a folder");
        File[] files = folder.listFiles();
        List<File> list = new ArrayList<>(Arrays.asList(files != null ? files : new File[0]));
        list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<String> skip = query.get("$skiptoken");
        int from = skip != null ? Integer.parseInt(skip.get(0)) : 0;
        int to = Math.min(list.size(), from + pageSize);
        JsonArray value = new JsonArray();
        for (File f : list.subList(Math.min(from, to), to))
            value.add(itemJson(f));
        JsonObject o = new JsonObject();
        o.add("value", value);
        if (to < list.size())
            o.addProperty("@odata.nextLink", base() + "/drive/" + path + "?$skiptoken=" + to);
        return o;
    }

    private File child(File folder, String name) throws ApiError {
        if (!folder.isDirectory())
            throw new ApiError(Response.Status.BAD_REQUEST, "invalidRequest", "not a folder");
        if (name.isEmpty() || name.contains("/") || name.equals("..") || name.equals("."))
            throw new ApiError(Response.Status.BAD_REQUEST, "invalidRequest", "bad name " + name);
        return new File(folder, name);
    }

    private JsonObject createChild(File folder, JsonObject item) throws ApiError {
        File f = child(folder, item.get("name").getAsString());
        if (!item.has("folder"))
            throw new ApiError(Response.Status.BAD_REQUEST, "invalidRequest", "only folders are made here");
        if (f.exists())
            throw new ApiError(Response.Status.CONFLICT, "nameAlreadyExists", f.getName());
        if (!f.mkdir())
            throw new ApiError(Response.Status.INTERNAL_ERROR, "generalException", "mkdir " + f.getName());
        return itemJson(f);
    }

    private JsonObject rename(File f, String name) throws ApiError {
        if (f.equals(root))
            throw new ApiError(Response.Status.BAD_REQUEST, "invalidRequest", "the root keeps its name");
        File to = child(f.getParentFile(), name);
        if (to.exists())
            throw new ApiError(Response.Status.CONFLICT, "nameAlreadyExists", name);
        if (!f.renameTo(to))
            throw new ApiError(Response.Status.INTERNAL_ERROR, "generalException", "rename " + name);
        return itemJson(to);
    }

    private void delete(File f) throws ApiError {
        if (f.equals(root))
            throw new ApiError(Response.Status.BAD_REQUEST, "invalidRequest", "the root stays");
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        if (!f.delete())
            throw new ApiError(Response.Status.INTERNAL_ERROR, "generalException", "delete " + f.getName());
    }

    // ---- thumbnails ----

    private JsonObject thumbnails(File f, Map<String, List<String>> query) {
        JsonArray value = new JsonArray();
        List<String> select = query.get("select");
        Matcher size = select != null ? SIZE.matcher(select.get(0)) : null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (f.isFile())
            BitmapFactory.decodeFile(f.getPath(), bounds);
        // A thumbnail set is offered only for files that BitmapFactory can decode as images; any
        // other file gets an empty value list here, while OneDrive also makes thumbnails for many
        // other kinds of files, such as videos and documents.
        if (size != null && size.matches() && bounds.outWidth > 0) {
            JsonObject thumb = new JsonObject();
            thumb.addProperty("height", Integer.parseInt(size.group(1)));
            thumb.addProperty("width", Integer.parseInt(size.group(2)));
            thumb.addProperty("url", base() + "/thumbdata/" + id(f) + "?h=" + size.group(1) + "&w=" + size.group(2));
            JsonObject set = new JsonObject();
            set.addProperty("id", "0");
            set.add(select.get(0), thumb);
            value.add(set);
        }
        JsonObject o = new JsonObject();
        o.add("value", value);
        return o;
    }

    private Response thumbnailData(File f, Map<String, List<String>> query) throws ApiError {
        Bitmap image = BitmapFactory.decodeFile(f.getPath());
        if (image == null)
            throw new ApiError(Response.Status.NOT_FOUND, "itemNotFound", "no thumbnail");
        int w = Integer.parseInt(query.get("w").get(0));
        int h = Integer.parseInt(query.get("h").get(0));
        // Crop to the aspect of w x h around the middle, then scale.
        int cw = Math.min(image.getWidth(), image.getHeight() * w / h);
        int ch = Math.min(image.getHeight(), image.getWidth() * h / w);
        Bitmap crop = Bitmap.createBitmap(image, (image.getWidth() - cw) / 2, (image.getHeight() - ch) / 2,
                Math.max(cw, 1), Math.max(ch, 1));
        Bitmap thumb = Bitmap.createScaledBitmap(crop, w, h, true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = png.toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(data), data.length);
    }

    // ---- uploads ----

    private Response createSession(File folder, String name) throws ApiError {
        File target = child(folder, name);
        String id = UUID.randomUUID().toString();
        uploads.put(id, new Upload(target));
        // The session answer carries only uploadUrl and nextExpectedRanges, and sessions stay in
        // uploads until their last chunk arrives; OneDrive's session answer also gives an
        // expirationDateTime, after which the session stops taking chunks.
        JsonObject o = new JsonObject();
        o.addProperty("uploadUrl", base() + "/upload/" + id);
        JsonArray next = new JsonArray();
        next.add("0-");
        o.add("nextExpectedRanges", next);
        return json(Response.Status.OK, o);
    }

    private Response chunk(String id, IHTTPSession session, byte[] body) throws ApiError, IOException {
        Upload upload = uploads.get(id);
        if (upload == null)
            throw new ApiError(Response.Status.NOT_FOUND, "itemNotFound", "no upload session " + id);
        String range = session.getHeaders().get("content-range");
        Matcher m = range != null ? RANGE.matcher(range) : null;
        if (m == null || !m.matches())
            throw new ApiError(Response.Status.BAD_REQUEST, "invalidRange", String.valueOf(range));
        long from = Long.parseLong(m.group(1));
        long to = Long.parseLong(m.group(2));
        long total = Long.parseLong(m.group(3));
        synchronized (upload) {
            if (from != upload.data.size() || to - from + 1 != body.length || to >= total)
                throw new ApiError(Response.Status.RANGE_NOT_SATISFIABLE, "invalidRange", range);
            upload.data.write(body);
            if (upload.data.size() < total) {
                JsonArray next = new JsonArray();
                next.add(upload.data.size() + "-");
                JsonObject o = new JsonObject();
                o.add("nextExpectedRanges", next);
                return json(Response.Status.ACCEPTED, o);
            }
            uploads.remove(id);
            List<String> behavior = session.getParameters().get("@name.conflictBehavior");
            boolean replace = behavior != null && "replace".equals(behavior.get(0));
            if (upload.target.exists() && (!replace || upload.target.isDirectory()))
                throw new ApiError(Response.Status.CONFLICT, "nameAlreadyExists", upload.target.getName());
            try (FileOutputStream out = new FileOutputStream(upload.target)) {
                upload.data.writeTo(out);
            }
            return json(Response.Status.CREATED, itemJson(upload.target));
        }
    }
}
