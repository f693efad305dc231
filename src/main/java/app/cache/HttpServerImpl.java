/*
 * Serves a device folder tree over HTTP, with access gated per client address. serve checks the
 * address against allowedClients and, once it is allowed, parses any POST or PUT body. Addresses
 * containing ".php" or "/fm/" go to route, which picks JSON actions, multipart uploads or
 * downloads, and every other address goes to the superclass with rootDir as its root. Every client
 * path passes through resolve, which maps it under rootDir and refuses any ".." segment. The JSON
 * answers all share the {"result": {...}} shape built by successResponse and errorResponse.
 */
package app.cache;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fenlerel.filemano.R;
import com.fenlerel.server.ExternalHTTPServer;
import com.fenlerel.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core2.BaseApplication;
import com.fenlerel.util.IoUtils;

/**
 * The PC file transfer server of PcftService (port 1200), after the routing of the old
 * ExternalHTTPServer: the file-manager API (list, createFolder, remove, rename, getContent, edit,
 * downloadMultiple) posted as JSON in "postData" to a ".php" or "/fm/" address, uploads as
 * multipart fields "file-N" with a "destination", "?action=download&path=" and
 * "?action=downloadMultiple&items[]=&toFilename=". Other addresses are served by SimpleWebServer
 * from the storage root: a folder's page lists it (folders open, files download) with an upload
 * form. Unless security is disabled, each client address must first be allowed by the
 * user: an unknown address is handed to the service's callback (the allow/deny notification) and
 * gets 403 until then.
 */
public class HttpServerImpl extends FileWebServer {
    private static final String TAG = "HttpServerImpl";
    public static final int PORT = 1200;

    /** The user's decision per client address: true allowed, false denied. */
    public final Map<String, Boolean> allowedClients = new ConcurrentHashMap<>();
    /** Set from the "connections without approval" setting. */
    public volatile boolean disableSecurity;
    /** The service that asks the user about a new client. */
    public WeakReference<FileWebServer.PathCallback> serviceRef;

    /**
     * Base for resolve: every path a client names is taken relative to this folder.
     */
    public final File rootDir;

    /**
     * Uses the external storage root and the fixed PORT.
     */
    public HttpServerImpl() {
        this(Environment.getExternalStorageDirectory(), PORT);
    }

    public HttpServerImpl(File rootDir, int port) {
        super(null, port, rootDir, true);
        this.rootDir = rootDir;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String client = session.getRemoteIpAddress();
        if (!disableSecurity) {
            // A missing address is treated as denied; a known address gets the user's stored
            // decision; an unknown one yields null.
            Boolean allowed = client != null ? allowedClients.get(client) : Boolean.FALSE;
            if (allowed == null) {
                // The callback is fired on every request from an undecided address, so a client
                // retrying keeps prompting until the user answers; without a live service it just
                // gets 403.
                WeakReference<FileWebServer.PathCallback> ref = serviceRef;
                FileWebServer.PathCallback callback = ref != null ? ref.get() : null;
                if (callback != null)
                    callback.accept(client);
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Waiting for approval on the device");
            }
            if (!allowed)
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Connection denied");
        }

        // parseBody fills this with temp-file paths for multipart fields and with "postData" for a
        // plain body; for GET it stays empty.
        Map<String, String> files = new HashMap<>();
        Method method = session.getMethod();
        if (Method.PUT.equals(method) || Method.POST.equals(method)) {
            try {
                session.parseBody(files);
            } catch (IOException | ResponseException e) {
                Log.e(TAG, "parseBody", e);
                // String.valueOf turns a null exception message into "null" rather than failing.
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
            }
        }
        String uri = session.getUri();
        // A substring match anywhere, so "/fm/upload.php" from the folder page's form lands here.
        if (uri != null && (uri.contains(".php") || uri.contains("/fm/")))
            return route(session, files);
        return super.serve(session);
    }

    @SuppressWarnings("deprecation")
    private Response route(IHTTPSession session, Map<String, String> files) {
        // getParms keeps one value per name, which is why the "items[]" list below is read through
        // getParameters.
        Map<String, String> parms = session.getParms();
        if (files.containsKey("postData") || parms.containsKey("postData")) {
            // The parsed body wins over a query parameter of the same name.
            String postData = files.containsKey("postData") ? files.get("postData") : parms.get("postData");
            try {
                JSONObject data = new JSONObject(postData);
                // Handled here because it answers with a zip file, not JSON.
                if ("downloadMultiple".equals(data.optString("action"))) {
                    JSONArray array = data.getJSONArray("items");
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++)
                        items.add(array.getString(i));
                    return downloadMultiple(items, data.getString("toFilename"));
                }
            } catch (JSONException e) {
                // dispatchAction answers it
            }
            return json(dispatchAction(postData));
        }
        // An upload is recognised only by a "file-0" field, after which every "file-" entry is
        // stored.
        if (parms.containsKey("file-0")) {
            File destDir;
            try {
                destDir = resolve(parms.get("destination"));
            } catch (IllegalArgumentException e) {
                return json(errorResponse(e.getMessage()));
            }
            for (Map.Entry<String, String> entry : files.entrySet()) {
                if (!entry.getKey().startsWith("file-"))
                    continue;
                // The map value is the temp file parseBody wrote; the parameter of the same key
                // holds the client's filename.
                File tempFile = new File(entry.getValue());
                // getName keeps only the last segment, e.g. "docs/a.txt" becomes "a.txt"; a
                // missing name becomes "null".
                String name = new File(String.valueOf(parms.get(entry.getKey()))).getName();
                if (name.isEmpty() || name.equals(".."))
                    continue;
                File destination = new File(destDir, name);
                // An existing file is not overwritten.
                if (destination.exists())
                    continue;
                try (InputStream in = new FileInputStream(tempFile); OutputStream out = new FileOutputStream(destination)) {
                    IoUtils.copy(in, out);
                } catch (IOException e) {
                    // The first copy failure ends the request; files already copied stay in place.
                    return json(errorResponse(e.getMessage()));
                }
            }
            return json(successResponse());
        }
        if ("download".equals(parms.get("action"))) {
            File file;
            try {
                file = resolve(parms.get("path"));
            } catch (IllegalArgumentException e) {
                return json(errorResponse(e.getMessage()));
            }
            return attachment(file);
        }
        if ("downloadMultiple".equals(parms.get("action"))) {
            List<String> items = session.getParameters().get("items[]");
            return downloadMultiple(items != null ? items : Collections.<String>emptyList(), parms.get("toFilename"));
        }
        return json(errorResponse("unknown request"));
    }

    /** The file as a download, or the not-found page. */
    private Response attachment(File file) {
        // Folders and missing paths both get the not-found page.
        if (!file.isFile())
            return getNotFoundResponse();
        try {
            Response response = newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
            // Makes a browser save the file under its own name instead of showing it.
            response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            return response;
        } catch (IOException e) {
            return getInternalErrorResponse(e.getMessage());
        }
    }

    /** The items zipped by the first commit's server code (ExternalHTTPServer.compressFiles), as a download. */
    private Response downloadMultiple(List<String> items, String toFilename) {
        List<String> paths = new ArrayList<>();
        // All items are resolved before anything is zipped, so one ".." item refuses the whole
        // request.
        try {
            for (String item : items)
                paths.add(resolve(item).getPath());
        } catch (IllegalArgumentException e) {
            return json(errorResponse(e.getMessage()));
        }
        // A null toFilename becomes "null"; a null result from compressFiles is answered with an
        // error.
        File zip = ExternalHTTPServer.compressFiles(paths, String.valueOf(toFilename));
        return zip != null ? attachment(zip) : json(errorResponse("Error while compressing files"));
    }

    /** A folder's page for a browser: NanoHTTPD's listing and a form that uploads a file into the folder. */
    @Override
    protected String listDirectory(String uri, File f) {
        // Posting to "/fm/upload.php" with a "file-0" field and the page's own address as
        // "destination" makes serve and route treat it as an upload into this folder.
        String form = "<form method=\"post\" action=\"/fm/upload.php\" enctype=\"multipart/form-data\">"
                + "<input type=\"hidden\" name=\"destination\" value=\"" + TextUtils.htmlEncode(uri) + "\">"
                + "<input type=\"file\" name=\"file-0\"> <input type=\"submit\" value=\""
                + TextUtils.htmlEncode(BaseApplication.get().getString(R.string.http_server_web_upload_files)) + "\"></form>";
        // If the listing has no "</body>", the page is returned without the form.
        return super.listDirectory(uri, f).replace("</body>", form + "</body>");
    }

    private static Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toString());
    }

    /** Maps a client path ("/", "/Download/a.txt") to a file under the root; ".." is refused. */
    public File resolve(String path) {
        if (path == null)
            throw new IllegalArgumentException("no path");
        // Only whole segments equal to ".." are refused: "a/../b" throws, while "a..b" is allowed.
        for (String part : path.split("/")) {
            if (part.equals(".."))
                throw new IllegalArgumentException("invalid path");
        }
        String rel = path.startsWith("/") ? path.substring(1) : path;
        // "/" becomes "" and maps to rootDir itself; "/Download/a.txt" maps to
        // rootDir/Download/a.txt.
        return rel.isEmpty() ? rootDir : new File(rootDir, rel);
    }

    /**
     * Runs one JSON action and always returns JSON: a missing key, a refused path or an I/O error
     * becomes an errorResponse with the exception's message.
     */
    public JSONObject dispatchAction(String postData) {
        try {
            JSONObject data = new JSONObject(postData);
            String action = data.getString("action");
            switch (action) {
                case "list":
                    return listDirectory(resolve(data.getString("path")));
                case "createFolder": {
                    File dir = resolve(data.getString("newPath"));
                    // mkdir fails if the folder exists or its parent is missing.
                    return dir.mkdir() ? successResponse() : errorResponse("Can't create folder");
                }
                case "remove": {
                    JSONArray items = data.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        File f = resolve(items.getString(i));
                        // Stops at the first item that can't be deleted; earlier items are already
                        // gone.
                        if (!deleteRecursively(f))
                            return errorResponse("Can't delete " + f.getName());
                    }
                    return successResponse();
                }
                case "rename": {
                    File from = resolve(data.getString("item"));
                    File to = resolve(data.getString("newItemPath"));
                    // An existing target is refused before renameTo is tried.
                    return !to.exists() && from.renameTo(to) ? successResponse() : errorResponse("Can't rename");
                }
                // as ExternalHTTPServer's getFileContent and editFile
                case "getContent":
                    return new JSONObject().put("result", FileUtils.readFileToString(resolve(data.getString("item"))));
                case "edit":
                    FileUtils.writeToFile(resolve(data.getString("item")), data.getString("content"));
                    return successResponse();
                default:
                    return errorResponse("not implemented: " + action);
            }
        } catch (JSONException | IllegalArgumentException | IOException e) {
            return errorResponse(e.getMessage());
        }
    }

    private JSONObject listDirectory(File dir) throws JSONException {
        // Null when dir is not a folder or can't be read.
        File[] files = dir.listFiles();
        if (files == null)
            return errorResponse("Can't list " + dir.getName());
        // Folders first, then by name.
        Arrays.sort(files, (f1, f2) -> {
            // Folders sort before files, and names compare without case, so a folder "zeta" comes
            // before a file "Alpha".
            if (f1.isDirectory() != f2.isDirectory())
                return f1.isDirectory() ? -1 : 1;
            return f1.getName().compareToIgnoreCase(f2.getName());
        });
        JSONArray info = new JSONArray();
        for (File f : files) {
            if (f.isHidden())
                continue;
            JSONObject item = new JSONObject();
            item.put("name", f.getName());
            // The same fixed string is sent for every entry.
            item.put("rights", "drwxr-xr-x");
            // Milliseconds since the epoch, as File.lastModified gives it.
            item.put("date", f.lastModified());
            item.put("size", f.length());
            // Anything that is not a plain file is reported as "dir".
            item.put("type", f.isFile() ? "file" : "dir");
            info.put(item);
        }
        return new JSONObject().put("result", info);
    }

    private static boolean deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            // Children's results are ignored; if one survives, the final delete of the folder
            // fails and false is returned.
            for (File c : children)
                deleteRecursively(c);
        }
        return f.delete();
    }

    /** { "result": { key: value } }, the form the file-manager page reads. */
    public JSONObject createJson(String key, String value) {
        try {
            return new JSONObject().put("result", new JSONObject().put(key, value));
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to spare callers a catch.
            throw new IllegalStateException(e);
        }
    }

    public JSONObject successResponse() {
        try {
            // "error" is JSON null on success, so the page can tell the two answers apart by that
            // key as well as by "success".
            return new JSONObject().put("result", new JSONObject().put("success", true).put("error", JSONObject.NULL));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject errorResponse(String message) {
        try {
            // A null message becomes the string "null", keeping "error" a string.
            return new JSONObject().put("result", new JSONObject().put("success", false).put("error", String.valueOf(message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
