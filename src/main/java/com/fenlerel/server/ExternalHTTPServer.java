/*
 * Runs an embedded HTTP file manager on port 1200. It serves an AngularJS front end from app
 * assets and answers that front end's JSON calls against the device's storage roots. serve parses
 * request bodies and uploads and then hands off to route, which picks by URI and parameters among
 * API actions, uploads, downloads, zip downloads, icon images, front-end files and the HTML page.
 * Every path sent by the browser goes through resolvePath, which turns a leading storage-root name
 * into a filesystem path and rejects '..' segments. The constructor must run before start, because
 * it sets the static sourceDir where assets and icons are cached; start copies front-end assets
 * there and stop removes them.
 */
package com.fenlerel.server;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.R;
import com.fenlerel.libfilemng.StorageEntries;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.util.DialogUtils;
import app.about.util.MimeUtils;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.IoUtils;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must construct an instance before using the static members that read sourceDir, because
 * only the constructor assigns it.
 */
public final class ExternalHTTPServer extends SimpleWebServer {
    /**
     * Log tag taken from the parent class's simple name, so entries logged here appear under that
     * tag.
     */
    protected static final String logTag = SimpleWebServer.class.getSimpleName();

    /**
     * Cache folder for front-end assets and rendered icon PNGs; it is static and set by the
     * constructor, so it is null until an instance exists, and a second instance wipes and reuses
     * the same folder.
     */
    protected static File sourceDir;
    /** Where downloadMultiple's zip is made; PC file transfer (HttpServerImpl) zips through here too. */
    protected static final File compressDir = new File(BaseApplication.get().getFilesDir(), "ExternalServerCompressDir");

    /**
     * Values of the JSON action field; dispatchAction maps the text with Mode.valueOf, so names
     * must match the client's action strings exactly, case included.
     */
    enum Mode {
        list,
        rename,
        copy,
        remove,
        getContent,
        edit,
        createFolder,
        changepermissions,
        compress,
        extract,
        downloadMultiple
    }


    /**
     * HTML page read once from assets; if reading failed it is empty, and then every page request
     * gets an empty body.
     */
    private String template;
    /**
     * Storage roots last fetched by the root listing or, lazily, by resolvePath; resolvePath
     * matches path prefixes against this array, so a root added later is only found after the next
     * root listing.
     */
    private IListEntry[] rootEntries;


    public ExternalHTTPServer() {
        // Binds on port 1200 with the process working directory as web root; route never consults
        // that root, because it answers every request itself.
        super(null, 1200, new File(".").getAbsoluteFile(), true);

        sourceDir = new File(BaseApplication.get().getFilesDir(), "ExternalServerSrc");

        // Starts each server instance with an empty cache, dropping icons and assets left by an
        // earlier run.
        if (sourceDir.exists()) {
            FileUtils.deleteRecursively(sourceDir);
        }

        sourceDir.mkdirs();
        compressDir.mkdirs();

        AssetManager assets = BaseApplication.get().getAssets();
        StringBuilder sb = new StringBuilder();

        try {
            InputStream is = assets.open("externalHttpServerTemplate.html");

            // Appends each byte read as a single char until available() reports zero.
            while (is.available() > 0) {
                sb.append((char)is.read());
            }
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // After a read failure the builder holds whatever was read before the exception, possibly
        // nothing.
        template = sb.toString();
    }

    @Override
    public Response serve(IHTTPSession session) {
        // NanoHTTPD's parseBody fills this map: uploaded files appear as temp-file paths under
        // their form field names, and a non-form POST body appears under the key postData, which
        // route checks for.
        Map<String, String> files = new HashMap<>();
        Method method = session.getMethod();
        if (Method.PUT.equals(method) || Method.POST.equals(method)) {
            // A parse failure is only printed and routing still proceeds with whatever the map
            // holds, so a bad body ends as a page or error reply rather than an exception.
            try {
                session.parseBody(files);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (ResponseException re) {
                re.printStackTrace();
            }
        }

        Map<String, String> pE = session.getParms();
        pE.put("NanoHttpd.QUERY_STRING", session.getQueryParameterString());

        // Get the response
        Map<String, String> headers = session.getHeaders();
        String uri = session.getUri();

        // Headers are passed as a read-only view, so route and its helpers cannot alter the
        // session's header map.
        return route(Collections.unmodifiableMap(headers), session, uri, files);
    }


    @Override
    public void start() throws IOException {
        // Clears assets copied by an earlier start, so the copy below comes fresh from the app's
        // assets.
        deleteAngularDir();

        AssetManager assets = BaseApplication.get().getAssets();

        String[] files = new String[0];
        try {
            // Lists only the top level of the asset folder; files in subfolders are copied on
            // first request by preloadAsset.
            files = assets.list("angular-filemanager");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // An entry that fails to open or copy only prints its exception, and the loop moves on to
        // the next entry.
        for (String f : files) {
            try {
                File targetFile = new File(sourceDir.getPath(), "angular-filemanager/" + f);
                targetFile.getParentFile().mkdirs();

                InputStream is = BaseApplication.get().getAssets().open("angular-filemanager/" + f);

                if (is != null) copyStream(is, targetFile);
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // NanoHTTPD starts listening only after the assets are in place.
        super.start();
    }

    @Override
    protected String listDirectory(String uri, File rootDir) {
        // Both arguments are ignored, so every call yields the same page; the icon token is
        // swapped for FILESERVER_IMAGE_REQUEST so that the page's image URIs come back to the icon
        // branch of route.
        return template.replace("IMAGE_PREFIX", "FILESERVER_IMAGE_REQUEST");
    }

    @Override
    public void stop() {
        // Stops listening first, then removes the copied front end; cached icons and sourceDir
        // itself stay until the next constructor run.
        super.stop();
        deleteAngularDir();
    }

    /**
     * The whole file as the response body, with its length (SimpleWebServer.serveFile is not
     * visible outside its package). A missing file gives the not-found page.
     */
    private Response sendFile(Map<String, String> headers, File file, String mime) {
        try {
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (FileNotFoundException e) {
            return getNotFoundResponse();
        }
    }

    /**
     * Checks in a fixed order: the API prefix first, then icon images, then front-end files, with
     * the HTML page for anything left. Inside the API branch a JSON body wins over an upload,
     * which wins over the download and downloadMultiple query actions. A branch that cannot answer
     * falls through to the later checks.
     */
    private Response route(Map<String, String> headers, IHTTPSession session, String uri, Map<String, String> files) {

        String ret = null;
        Response customHeaderResponse;

        if (uri.contains(".php") || uri.contains("/fm/")) {


            // A JSON body from the front end; downloadMultiple is caught here before
            // dispatchAction because its reply is a zip file, not JSON.
            if (files.containsKey("postData")) {
                String postData = files.get("postData");
                try {
                    JSONObject jsonObject = new JSONObject(postData);

                    // get returns the stored object, so equals compares it with the action text; a
                    // non-string action just fails this test and goes on to dispatchAction.
                    if (jsonObject.has("action") && jsonObject.get("action").equals("downloadMultiple")) {
                        File file = compressItems(jsonObject);

                        if (file != null) {
                            Response response = sendFile(headers, file, MimeUtils.getMimeTypeByExtension("zip"));
                            response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                            customHeaderResponse = response;

                        } else {
                            // A compression failure still replies with status OK and the shared
                            // error JSON, so the client must read result.success.
                            customHeaderResponse = newFixedLengthResponse(Response.Status.OK, "application/json", errorResponse("Error while compressing files").toString());
                        }

                        return customHeaderResponse;
                    }

                } catch (JSONException jsonEx) {
                    // A body that is not JSON is only printed here; dispatchAction parses it again
                    // and returns the parse error as error JSON.
                    jsonEx.printStackTrace();
                }


                try {
                    ret = dispatchAction(postData);
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = "";
                }

                // An empty result, from an IOException, skips the API reply and falls through to
                // the page handling below.
                if (!ret.isEmpty()) {
                    return newFixedLengthResponse(Response.Status.OK, "application/json", ret);
                }
            } else if (session.getParms().containsKey("file-0")) {


                // Multipart upload: each key containing file names a temp file written by
                // parseBody, and the same key among the parameters holds the client's file name.
                // For example, a field file-0 named photos/a.jpg is stored as a.jpg inside the
                // resolved destination folder.
                for(Map.Entry<String, String> entry : files.entrySet()) {
                    if (entry.getKey().contains("file")) {
                        File tempFile = new File(entry.getValue());
                        // String.valueOf turns a missing name into the text null; getName keeps
                        // only the last segment, dropping any folder part the client sent.
                        String name = new File(String.valueOf(session.getParms().get(entry.getKey()))).getName();
                        // An empty or .. name would point at the destination folder or its parent
                        // rather than a file, so that upload is dropped and its temp file deleted.
                        if (name.isEmpty() || name.equals("..")) {
                            tempFile.delete();
                            continue;
                        }
                        File destination;
                        try {
                            // A bad destination stops the whole request; files copied before this
                            // one stay in place.
                            destination = new File(resolvePath(session.getParms().get("destination")) + "/" + name);
                        } catch (IllegalArgumentException e) {
                            tempFile.delete();
                            return newFixedLengthResponse(Response.Status.OK, "application/json", errorResponse(e.getMessage()).toString());
                        }

                        //copy file
                        if (!destination.exists()) {
                            // Reached only when nothing exists at the destination; an existing
                            // file is left untouched and this upload skipped, while the reply
                            // below still reports success.
                            try {
                                FileUtils.copyFile(tempFile, destination);
                                UriOps.scanMediaFile(destination);
                            } catch (IOException e) {
                                e.printStackTrace();
                                tempFile.delete();
                                return newFixedLengthResponse(Response.Status.OK, "application/json", errorResponse(e.getMessage()).toString());
                            }

                            //delete temp file
                            tempFile.delete();
                        }

                    }
                }

                // Written as a literal, so this reply carries error: null explicitly, whereas
                // successResponse's object has no error key.
                return newFixedLengthResponse(Response.Status.OK, "application/json", "{ \"result\": { \"success\": true, \"error\": null } }");

            } else if (session.getParms().containsKey("action") && session.getParms().get("action").equals("download")) {
                File file;
                try {
                    // path comes from the query string; for example, path=/Card/Docs/a.pdf is
                    // resolved against the storage root named Card.
                    file = new File(resolvePath(session.getParms().get("path")));
                } catch (IllegalArgumentException e) {
                    return newFixedLengthResponse(Response.Status.OK, "application/json", errorResponse(e.getMessage()).toString());
                }
                // A missing file yields the not-found response, and the attachment header is added
                // to that response too.
                Response response = sendFile(headers, file, MimeUtils.getMimeTypeByName(file.getName()));
                response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                return response;

            } else if (session.getParms().containsKey("action") && session.getParms().get("action").equals("downloadMultiple")) {

                // The raw query is split by hand because items[] repeats, and the parameter map
                // holds one value per key.
                String query = session.getQueryParameterString();
                String[] params = query.split("&");

                List<String> files_to_compress = new ArrayList<>();

                for (String param : params) {
                    // Decoding before the prefix test lets an encoded key match:
                    // items%5B%5D=%2FCard%2Fa.txt becomes items[]=/Card/a.txt and yields
                    // /Card/a.txt.
                    param = URLDecoder.decode(param);
                    if (!param.startsWith("items[]=")) {
                        continue;
                    }
                    String fname = param.substring("items[]=".length());
                    try {
                        // One invalid item rejects the whole request before any zip is written.
                        fname = resolvePath(fname);
                    } catch (IllegalArgumentException e) {
                        return newFixedLengthResponse(Response.Status.OK, "application/json", errorResponse(e.getMessage()).toString());
                    }
                    files_to_compress.add(fname);
                }

                // A missing toFilename becomes the text null through String.valueOf, and
                // compressFiles then uses that text as the zip name.
                String toFilename = String.valueOf(session.getParms().get("toFilename"));

                File file = compressFiles(files_to_compress, toFilename);

                if (file != null) {
                    Response response = sendFile(headers, file, MimeUtils.getMimeTypeByExtension("zip"));
                    response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                    customHeaderResponse = response;

                } else {
                    customHeaderResponse = newFixedLengthResponse(Response.Status.OK, "application/json", errorResponse("Error while compressing files").toString());
                }

                return customHeaderResponse;

            }
        }

        if (uri.contains("FILESERVER_IMAGE_REQUEST")) {
            // The icon key is the last URI segment; for example,
            // .../FILESERVER_IMAGE_REQUEST/FOLDER_ICON gives FOLDER_ICON.
            String iconName = uri.substring(uri.lastIndexOf("/") + 1);

            String resourceId;

            switch (iconName) {
                case "FC_LOGO":
                    resourceId = Integer.toString(R.drawable.icon);
                    break;
                case "FOLDER_ICON":
                    resourceId = Integer.toString(R.drawable.folder);
                    break;
                case "FOLDER_ICON_UP":
                    resourceId = Integer.toString(R.drawable.http_parental_dir);
                    break;
                case "GRID_VIEW":
                    resourceId = Integer.toString(R.drawable.ic_view_grid);
                    break;
                case "LIST_VIEW":
                    resourceId = Integer.toString(R.drawable.ic_view_list);
                    break;
                default:
                    // Any other key is treated as a file name and mapped by its extension to a
                    // type icon id; for example, report.pdf is looked up by pdf.
                    resourceId = Integer.toString(FileUtils.getFileType(FileUtils.getExtensionNoDot(iconName)));
                    break;
            }

            try {
                // The id goes to text and back to an int; a parse failure is printed and falls
                // through to the page handling below.
                String path = cacheIcon(Integer.parseInt(resourceId));
                if (path != null) {
                    return sendFile(headers, new File(path), "image/png");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        // Front-end URIs under /src are remapped into the asset folder; for example,
        // /fm/src/js/app.js becomes angular-filemanager/src/js/app.js.
        if (uri != null && uri.contains("/src")
                && !uri.contains("angular-filemanager")) {
            uri = "angular-filemanager" + uri.substring(uri.indexOf("/src"));
        }

        Response response;

        if (uri != null && uri.contains("angular-filemanager")) {
            // Drops anything before the asset folder name, so /x/angular-filemanager/a.js becomes
            // angular-filemanager/a.js, the relative form preloadAsset expects.
            uri = uri.substring(uri.indexOf("angular-filemanager"));

            // The translations file is generated from app strings instead of being served from
            // assets.
            if (uri.equals("angular-filemanager/src/js/providers/translations.js")) {
                ret = buildTranslationsScript();
                response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", ret);

            } else {
                String path = preloadAsset(uri);
                if (path != null) {
                    File file = new File(path);
                    Response response1 = sendFile(headers, file, MimeUtils.getMimeTypeByName(file.getName()));
                    response = response1;
                } else {
                    response = getNotFoundResponse();
                }
            }
        } else {
            // Every other URI, including the root, gets the HTML page.
            response = newFixedLengthResponse(Response.Status.OK, "text/html", listDirectory(uri, null));
        }


        return response;
    }


    /**
     * The root path lists the storage roots as folders with fixed rights and zero date and size,
     * refreshing rootEntries for resolvePath; any other path lists that folder's visible entries.
     */
    private JSONObject listDirectory(JSONObject data) {

        JSONObject responseJsonObject;

        try {
            String fetchedPath = data.getString("path");

            JSONArray info = new JSONArray();

            if (fetchedPath.equals("/")) {
                // Refreshed on each root listing, so resolvePath sees roots that appeared since
                // the last one.
                rootEntries = StorageEntries.getRootEntries();

                for (IListEntry e : rootEntries) {
                    JSONObject file_info = new JSONObject();
                    file_info.put("name", e.getName());
                    file_info.put("rights", "drwxr-xr-x");
                    file_info.put("date", 0);
                    file_info.put("size", 0);
                    file_info.put("type", "dir");
                    info.put(file_info);
                }

                responseJsonObject = new JSONObject().put("result", info);

            } else {
                String path = resolvePath(fetchedPath);

                final File parent = new File(path);
                // listFiles returns null for a non-folder or unreadable path, which gives an empty
                // result list rather than an error.
                File[] files = parent.listFiles();

                if (files != null) {
                    // Folders sort before files, then by name ignoring case; for example, folders
                    // b and Z and files B.txt and a.txt come out as b, Z, a.txt, B.txt.
                    Arrays.sort(files, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            if (f1.isDirectory() != f2.isDirectory())
                                return f1.isDirectory() ? -1 : 1;
                            return f1.getName().compareToIgnoreCase(f2.getName());
                        }
                    });
                }

                if (files != null) {
                    for (final File f : files) {
                        // Skips hidden entries and any entry that vanished after the listing was
                        // taken.
                        if (f.exists() && !f.isHidden()) {
                            JSONObject file_info = new JSONObject();
                            file_info.put("name", f.getName());
                            // Rights are a fixed string, not the file's real permissions.
                            file_info.put("rights", "drwxr-xr-x");
                            file_info.put("date", f.lastModified());
                            file_info.put("size", f.length());
                            file_info.put("type", f.isFile() ? "file" : "dir");

                            info.put(file_info);
                        }

                    }
                }

                responseJsonObject = new JSONObject().put("result", info);

            }

        } catch (Exception e) {
            // Any failure, including an invalid path from resolvePath, becomes the shared error
            // JSON.
            Log.e(logTag, "list", e);
            responseJsonObject = errorResponse(e.getMessage());
        }

        return responseJsonObject;
    }


    /**
     * Parses the body, maps action to Mode and runs the matching handler, always returning JSON
     * text when it returns. An unknown action makes Mode.valueOf throw, and downloadMultiple hits
     * the default case; both end as error JSON carrying the exception message.
     */
    private String dispatchAction(String postData) throws IOException {
        String ret = "";

        JSONObject responseJsonObject = null;

        try {
            JSONObject data = new JSONObject(postData);
            String action = data.getString("action");

            Mode mode = Mode.valueOf(action);

            switch (mode) {
                case remove:
                    responseJsonObject = deleteItems(data);
                    break;
                case list:
                    responseJsonObject = listDirectory(data);
                    break;
                case getContent:
                    responseJsonObject = getFileContent(data);
                    break;
                case createFolder:
                    responseJsonObject = createFolder(data);
                    break;
                case edit:
                    responseJsonObject = editFile(data);
                    break;
                // These actions are accepted but have no handler here, so they leave the result
                // null and get the generic error below.
                case copy:
                case extract:
                case changepermissions:
                case compress:
                case rename:
                    break;
                default:
                    throw new RuntimeException("not implemented");
            }

            if (responseJsonObject == null) {
                responseJsonObject = errorResponse("generic error : responseJsonObject is null");
            }

        } catch (Exception e) {
            responseJsonObject = errorResponse(e.getMessage());

        }

        ret = responseJsonObject.toString();

        return ret;
    }


    /**
     * Zips the listed paths into one archive in compressDir, named after the last segment of
     * toFilename; for example, ../x/out.zip gives out.zip. Each call first deletes the folder's
     * previous files, so only the newest zip is kept. Returns null for an empty or .. name, or on
     * any IOException.
     */
    public static File compressFiles(List<String> files, String toFilename) {
        File zipFile = null;

        compressDir.mkdirs();
        for (File f : compressDir.listFiles()) {
            f.delete();
        }

        String zipName = new File(toFilename).getName();
        if (zipName.isEmpty() || zipName.equals("..")) {
            return null;
        }

        try {
            zipFile = new File(compressDir, zipName);
            // Opening the stream creates the zip file; the finally block closes it even when
            // adding an entry fails.
            ZipArchiveOutputStream zos = new ZipArchiveOutputStream(zipFile);

            try {
                for (int i = 0; i < files.size(); i++) {
                    File inputFile = new File(files.get(i));
                    // Each path enters at the archive root under its own name, and a folder brings
                    // its contents along under that name.
                    addToZip(inputFile, "", zos);
                }

                zos.flush();
            } finally {
                zos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            zipFile = null;
        }

        return zipFile;
    }


    /**
     * Resolves the items array of a JSON body and zips those paths under toFilename; a JSON or
     * path error yields null, which route turns into the error JSON.
     */
    private File compressItems(JSONObject data) {

        JSONArray items;
        List<String> files_to_compress = new ArrayList<>();

        File zipFile = null;

        try {
            items = data.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                files_to_compress.add(resolvePath(items.getString(i)));
            }

            zipFile = compressFiles(files_to_compress, data.getString("toFilename"));
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        } catch (IllegalArgumentException argEx) {
            argEx.printStackTrace();
        }

        return zipFile;
    }


    /**
     * Recurses into folders, extending path by each folder name, so folder Docs holding sub/b.txt
     * adds the entry Docs/sub/b.txt. A folder adds no entry of its own, so empty folders do not
     * appear in the archive.
     */
    private static void addToZip(File f, String path, ZipArchiveOutputStream zos) throws IOException {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                addToZip(child, path + f.getName() + "/", zos);
            }
            return;
        }

        zos.putArchiveEntry(new ZipArchiveEntry(f, path + f.getName()));

        FileInputStream is = new FileInputStream(f);
        try {
            byte[] bytesIn = new byte[10024];
            int read = 0;
            // Copies in chunks until read returns no more bytes; the entry is closed only after
            // the input file has been closed.
            while ((read = is.read(bytesIn)) > 0) {
                zos.write(bytesIn, 0, read);
            }
        } finally {
            is.close();
        }
        zos.closeArchiveEntry();
    }


    /**
     * Deletes each resolved item recursively and passes its path to UriOps.scanMediaFile. The
     * first failure stops the loop with an error reply, and items removed before it stay removed.
     */
    private JSONObject deleteItems(JSONObject data) {
        JSONObject responseJsonObject;
        try {
            JSONArray itemsToRemove = data.getJSONArray("items");
            for (int i = 0; i < itemsToRemove.length(); i++) {
                String curItemPath = itemsToRemove.getString(i);
                curItemPath = resolvePath(curItemPath);
                File curItem = new File(curItemPath);

                FileUtils.deleteRecursively(curItem);

                UriOps.scanMediaFile(curItem);
            }
            responseJsonObject = successResponse();
        } catch (Exception e) {
            Log.e(logTag, "delete", e);
            responseJsonObject = errorResponse(e.getMessage());
        }
        return responseJsonObject;
    }


    /**
     * mkdir creates only the last segment, so the parent must already exist; an existing folder
     * also makes it fail, giving an error reply with the absolute path.
     */
    private JSONObject createFolder(JSONObject data) {
        JSONObject responseJsonObject;
        try {
            String newPath = data.getString("newPath");

            String path = resolvePath(newPath);

            final File parent = new File(path);
            final boolean isDirCreated = parent.mkdir();
            if (!isDirCreated) {
                throw new Exception("Can't create directory: " + parent.getAbsolutePath());
            }
            UriOps.scanMediaFile(parent);
            responseJsonObject = successResponse();
        } catch (Exception e) {
            Log.e(logTag, "createFolder", e);
            responseJsonObject = errorResponse(e.getMessage());
        }

        return responseJsonObject;
    }


    /**
     * Hands the content text for the resolved item to FileUtils.writeToFile and replies success;
     * any failure, including a missing field, gives the error JSON.
     */
    private JSONObject editFile(JSONObject data) {
        JSONObject responseJsonObject;
        try {
            String item = data.getString("item");
            item = resolvePath(item);

            String content = data.getString("content");
            FileUtils.writeToFile(new File(item), content);
            responseJsonObject = successResponse();
        } catch (Exception e) {
            Log.e(logTag, "editFile", e);
            responseJsonObject = errorResponse(e.getMessage());
        }
        return responseJsonObject;
    }


    /**
     * Unlike the other handlers, a success puts the file's text directly in result instead of a
     * success object.
     */
    private JSONObject getFileContent(JSONObject data) {
        JSONObject responseJsonObject;


        try {
            String fetchedItem = data.getString("item");
            String filePath = resolvePath(fetchedItem);
            String content = FileUtils.readFileToString(new File(filePath));
            responseJsonObject = new JSONObject().put("result", content);
        } catch (Exception e) {
            Log.e(logTag, "getFileContent", e);
            responseJsonObject = errorResponse(e.getMessage());
        }

        return responseJsonObject;

    }


    /**
     * Maps a client path whose first segment names a storage root to a real path, skipping the
     * first character as the separator. For /Card/DCIM/a.jpg the root name is Card, and
     * /DCIM/a.jpg is appended to that root's URI path; /Card alone gives the root's own path. An
     * empty path throws StringIndexOutOfBoundsException; an unknown root or a .. segment throws
     * IllegalArgumentException, which callers turn into error replies.
     */
    private String resolvePath(String path) {
        // translate relative path to absolute path of filesystem

        String id = "";
        String pathInsideStorage = "";

        if (path.substring(1).indexOf('/') == -1) {
            id = path.substring(1);
        } else {
            id = path.substring(1, path.substring(1).indexOf('/') + 1);
            pathInsideStorage = path.substring(path.substring(1).indexOf('/') + 1);
        }

        String resolved = null;
        if (rootEntries == null) {
            // Loaded lazily when no root listing has run yet, as for a download link opened
            // directly.
            rootEntries = StorageEntries.getRootEntries();
        }
        for (IListEntry entry : rootEntries) {
            // Names must match exactly, and the first matching root wins.
            if (entry.getName().equals(id)) {
                resolved = entry.getUri().getPath() + pathInsideStorage;
                break;
            }
        }
        if (resolved == null || hasParentSegment(pathInsideStorage)) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        return resolved;
    }


    /**
     * True if any segment, split on / or \, is exactly ..; for example, a/../b is caught, while
     * a..b and ... pass.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Copies the stream to the file and closes both streams in every case; after logging an
     * IOException it returns false.
     */
    private static boolean copyStream(InputStream input_stream, File out) {

        InputStream is = input_stream;
        OutputStream os = null;

        try {
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int length;

            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }

            return true;

        } catch (IOException ex) {
            Log.e(logTag, "", ex);
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Copies one asset to the same relative path under sourceDir on the first request and returns
     * the cached path afterwards, until deleteAngularDir clears it. name must contain a slash,
     * because the folder part is cut at the last one; angular-filemanager/src/js/app.js creates
     * sourceDir/angular-filemanager/src/js and copies the file there. A .. segment, or an asset
     * that cannot be opened, gives null.
     */
    private static String preloadAsset(String name) {
        if (hasParentSegment(name)) {
            return null;
        }
        File assetFile = new File(sourceDir.getPath() + (name.charAt(0) != '/' ? "/" : "") + name.substring(0, name.lastIndexOf("/")));
        File outFile = new File(sourceDir.getPath() + (name.charAt(0) != '/' ? "/" : "") + name);
        if (!outFile.exists()) {
            try {
                assetFile.mkdirs();

                InputStream is = BaseApplication.get().getAssets().open(name);
                if (is != null) copyStream(is, outFile);
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        return outFile.getPath();
    }


    /**
     * Renders a drawable into sourceDir as a PNG named by its resource id and reuses that file on
     * later calls; stop leaves these files in place, and only the constructor clears them.
     */
    private static String cacheIcon(int res_id) {

        File targetFile = new File(sourceDir, Integer.toString(res_id));

        if (!targetFile.exists()) {
            Bitmap bitmap = DialogUtils.getBitmap(res_id);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(targetFile);
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeStream(fos);
            }
        }

        return targetFile.getPath();
    }

    /**
     * Removes only the copied front end, keeping cached icons in sourceDir.
     */
    private static void deleteAngularDir() {
        File file = new File(sourceDir, "angular-filemanager");
        if (file.exists()) {
            FileUtils.deleteRecursively(file);
        }
    }


    /**
     * Builds a script that registers the app's strings as angular-translate's en table, so the
     * front end shows the app's own texts. HashMap keeps no fixed order, so key order in the
     * script may differ between runs.
     */
    private static String buildTranslationsScript() {
        HashMap<String, String> strings = new HashMap<>();

        Context context = BaseApplication.get();

        strings.put("filemanager", context.getString(R.string.file_commander_string));
        strings.put("confirm", context.getString(R.string.delete));
        strings.put("cancel", context.getString(R.string.cancel));
        strings.put("close", context.getString(R.string.close));

        strings.put("upload_files", context.getString(R.string.http_server_web_upload_files));
        strings.put("files_will_uploaded_to", context.getString(R.string.http_server_web_uploaded_to));
        strings.put("select_files", context.getString(R.string.http_server_web_select_files));
        strings.put("uploading", context.getString(R.string.exportfrompdf_msg_uploading_file));

        strings.put("permissions", "Permissions");
        strings.put("select_destination_folder", "Select the destination folder");
        strings.put("source", context.getString(R.string.excel_data_validation_argument_label_source));
        strings.put("destination", "Destination");
        strings.put("copy_file", context.getString(R.string.copy_menu));
        strings.put("name", context.getString(R.string.sortBy_name));
        strings.put("size", context.getString(R.string.sortBy_size));
        strings.put("date", context.getString(R.string.pdf_menu_date));
        strings.put("list", context.getString(R.string.http_server_web_list_view));
        strings.put("icons", context.getString(R.string.http_server_web_grid_view));
        strings.put("folder_name", context.getString(R.string.enter_new_folder_name));
        strings.put("create_folder", context.getString(R.string.new_folder2));
        strings.put("new_folder", context.getString(R.string.new_folder2));
        strings.put("search", context.getString(R.string.search_title));
        strings.put("loading", context.getString(R.string.loading_page_message));
        // Passing {{total}} as the format argument leaves a placeholder that the front end fills
        // with the item count.
        strings.put("these_elements", context.getString(R.string.http_server_web_these_elements, "{{total}}"));
        strings.put("upload", context.getString(R.string.upload_file));
        strings.put("open", context.getString(R.string.open));
        strings.put("download", context.getString(R.string.download_button));
        strings.put("download_in_zip", context.getString(R.string.http_server_web_download_zipped));
        strings.put("edit", context.getString(R.string.edit_menu));
        strings.put("edit_file", context.getString(R.string.edit_menu));
        strings.put("copy", context.getString(R.string.copy_menu));
        strings.put("rename", context.getString(R.string.rename));
        strings.put("move", context.getString(R.string.fc_menu_move));
        strings.put("remove", context.getString(R.string.delete_menu));
        strings.put("sure_to_delete", context.getString(R.string.confirm_delete, ""));
        strings.put("create", context.getString(R.string.ok));
        strings.put("no_files_in_folder", context.getString(R.string.empty_folder));
        strings.put("no_folders_in_folder", context.getString(R.string.empty_folder));

        strings.put("error_invalid_filename", context.getString(R.string.invalid_folder_name) + " / " + context.getString(R.string.file_exists));
        strings.put("error_deleting", "An error occurred deleting the file or folder");
        strings.put("error_creating_folder", "An error occurred creating the folder");
        strings.put("error_getting_content", "An error occurred getting the content of the file");
        strings.put("error_uploading_files", "An error occurred uploading files");

        strings.put("file_content", context.getString(R.string.contents));
        strings.put("preview", context.getString(R.string.preview_beginning));
        strings.put("view_item", context.getString(R.string.fc_menu_view));

        StringBuilder sb = new StringBuilder();

        sb.append("(function(angular) {\n")
                .append("    'use strict';\n")
                .append("    angular.module('FileManagerApp').config(['$translateProvider', function($translateProvider) {\n")
                .append("        $translateProvider.useSanitizeValueStrategy(null);\n")
                .append("\n        $translateProvider.translations('en', {");
        // Backslashes are doubled before quotes are escaped, because in the reverse order the
        // backslash added for a quote would itself be doubled: It's must become It\'s, not It\\'s.
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            // values go into single-quoted JavaScript literals
            String value = entry.getValue().replace("\\", "\\\\").replace("'", "\\'");
            sb.append(entry.getKey() + ": '" + value + "',\n");
        }

        sb.append("        });\n" +
                "    }]);\n" +
                "})(angular);");

        return sb.toString();
    }


    /**
     * Gives the shape {result: {success: true}}; org.json's put with a null value removes the key,
     * so error is absent from this object.
     */
    private static JSONObject successResponse() {
        JSONObject fileManagerResult;

        try {
            fileManagerResult = new JSONObject();
            fileManagerResult.put("success", true);
            fileManagerResult.put("error", null);
            return new JSONObject().put("result", fileManagerResult);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Same shape with success false; a null message, as from an exception without one, leaves
     * error absent for the same reason.
     */
    private static JSONObject errorResponse(String err_message) {
        JSONObject fileManagerResult;

        try {
            fileManagerResult = new JSONObject();
            fileManagerResult.put("success", false);
            fileManagerResult.put("error", err_message);
            return new JSONObject().put("result", fileManagerResult);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
