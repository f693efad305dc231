/*
 * Serves the Box calls from a local folder per signed-in user instead of Box's servers: fileOf
 * turns an id back into a path below root, the other calls read or change files there, and itemOf
 * and folderOf build the BoxFile and BoxFolder results. Uploads are written to a ".part" file that
 * is then renamed onto the target, and listings and search skip such files.
 */
package com.box.androidsdk.content;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Base64;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.box.androidsdk.content.models.BoxIteratorItems;

/**
 * Part of the Box SDK stand-in: the Box account's storage, a local folder per user that stands for
 * the user's Box. Its place is the "boxnet" entry of the preferences "cloud_service_hosts" (a
 * folder path), else files/box-standin. Item ids are "0" for the root and, for the others, the
 * url-safe Base64 of the path below the root.
 */
public final class BoxStandInOps {
    public static final String ROOT_ID = "0";
    private static final EnumSet<BoxItem.Permission> ALL = EnumSet.allOf(BoxItem.Permission.class);

    final File root;

    public BoxStandInOps(File root) {
        this.root = root;
    }

    /**
     * The store of the session's user; for a session that is not signed in, a store whose every
     * call fails with "unauthorized".
     */
    public static BoxStandInOps forSession(BoxSession session) {
        if (session.getAuthInfo() == null || session.getAuthInfo().accessToken() == null)
            return new BoxStandInOps(null);
        Context ctx = session.getApplicationContext();
        // The session's Context may keep preferences per account; the setting is the app's.
        Context app = ctx instanceof ContextWrapper && ((ContextWrapper) ctx).getBaseContext() != null
                ? ((ContextWrapper) ctx).getBaseContext() : ctx;
        String base = app.getSharedPreferences("cloud_service_hosts", 0).getString("boxnet", null);
        File dir = base != null ? new File(base) : new File(ctx.getFilesDir(), "box-standin");
        String user = session.getUserId() != null ? session.getUserId() : "unknown";
        File r = new File(dir, user);
        r.mkdirs();
        return new BoxStandInOps(r);
    }

    public String idOf(File f) throws BoxException {
        String rootPath = root.getAbsolutePath();
        String p = f.getAbsolutePath();
        if (p.equals(rootPath))
            return ROOT_ID;
        if (!p.startsWith(rootPath + File.separator))
            throw new BoxException("outside the store", "not_found");
        String rel = p.substring(rootPath.length() + 1);
        // Ids are the url-safe Base64 of the path below the root, not numeric ids as on Box, so a
        // rename changes an item's id; the item that rename returns carries the new one.
        return Base64.encodeToString(rel.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public File fileOf(String id) throws BoxException {
        if (root == null)
            throw new BoxException("not signed in", "unauthorized");
        if (id == null)
            throw new BoxException("no id", "bad_request");
        if (ROOT_ID.equals(id))
            return root;
        String rel;
        try {
            rel = new String(Base64.decode(id, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new BoxException("bad id " + id, "not_found");
        }
        if (rel.contains(".." + File.separator) || rel.startsWith(".."))
            throw new BoxException("bad id " + id, "not_found");
        File f = new File(root, rel);
        if (!f.exists())
            throw new BoxException("not found " + id, "not_found");
        return f;
    }

    public BoxFolder folderOf(File f) throws BoxException {
        if (!f.isDirectory())
            throw new BoxException("not a folder", "not_found");
        String id = idOf(f);
        BoxFolder parent = ROOT_ID.equals(id) ? null : folderOf(f.getParentFile());
        // Every item gets all permissions here, whereas Box reports only those the user holds on
        // that item.
        return new BoxFolder(id, ROOT_ID.equals(id) ? "All Files" : f.getName(), parent, null, new Date(f.lastModified()), ALL);
    }

    public BoxItem itemOf(File f) throws BoxException {
        if (f.isDirectory())
            return folderOf(f);
        return new BoxFile(idOf(f), f.getName(), folderOf(f.getParentFile()), f.length(), new Date(f.lastModified()), ALL);
    }

    public BoxFile getFile(String id) throws BoxException {
        File f = fileOf(id);
        if (f.isDirectory())
            throw new BoxException("not a file", "not_found");
        return (BoxFile) itemOf(f);
    }

    public BoxFolder getFolder(String id) throws BoxException {
        return folderOf(fileOf(id));
    }

    public BoxItem rename(String id, String name) throws BoxException {
        File f = fileOf(id);
        if (ROOT_ID.equals(id) || name.contains("/"))
            throw new BoxException("cannot rename", "bad_request");
        File to = new File(f.getParentFile(), name);
        if (to.exists())
            throw new BoxException("name in use", "item_name_in_use");
        if (!f.renameTo(to))
            throw new BoxException("rename failed", new IOException(to.getPath()));
        return itemOf(to);
    }

    public BoxFolder createFolder(String parentId, String name) throws BoxException {
        File dir = new File(folderOfFile(parentId), name);
        if (dir.exists())
            throw new BoxException("name in use", "item_name_in_use");
        if (!dir.mkdir())
            throw new BoxException("mkdir failed", new IOException(dir.getPath()));
        return folderOf(dir);
    }

    private File folderOfFile(String id) throws BoxException {
        File dir = fileOf(id);
        if (!dir.isDirectory())
            throw new BoxException("not a folder", "not_found");
        return dir;
    }

    public BoxFile upload(InputStream in, String name, String folderId) throws BoxException {
        File f = new File(folderOfFile(folderId), name);
        if (f.exists())
            throw new BoxException("name in use", "item_name_in_use");
        write(in, f);
        return (BoxFile) itemOf(f);
    }

    public BoxFile uploadNewVersion(InputStream in, String fileId) throws BoxException {
        File f = fileOf(fileId);
        if (f.isDirectory())
            throw new BoxException("not a file", "not_found");
        write(in, f);
        return (BoxFile) itemOf(f);
    }

    private static void write(InputStream in, File f) throws BoxException {
        File tmp = new File(f.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(tmp)) {
            copy(in, out);
        } catch (IOException e) {
            tmp.delete();
            throw new BoxException("upload failed", e);
        }
        if (!tmp.renameTo(f))
            throw new BoxException("upload failed", new IOException(f.getPath()));
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }

    public void delete(String id, boolean folder) throws BoxException {
        if (ROOT_ID.equals(id))
            throw new BoxException("cannot delete the root", "bad_request");
        File f = fileOf(id);
        if (f.isDirectory() != folder)
            throw new BoxException("not found", "not_found");
        if (!deleteTree(f))
            throw new BoxException("delete failed", new IOException(f.getPath()));
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                deleteTree(c);
        return f.delete();
    }

    private static List<File> sortedChildren(File dir) {
        File[] children = dir.listFiles((d, name) -> !name.endsWith(".part"));
        List<File> list = children != null ? new ArrayList<>(Arrays.asList(children)) : new ArrayList<>();
        list.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    private BoxIteratorItems page(List<File> all, int offset, int limit) throws BoxException {
        List<BoxItem> items = new ArrayList<>();
        for (int i = Math.max(0, offset); i < all.size() && items.size() < limit; i++)
            items.add(itemOf(all.get(i)));
        return new BoxIteratorItems(items, all.size());
    }

    /**
     * The folder's items from offset, at most limit of them: folders first, then by name.
     */
    public BoxIteratorItems listItems(String folderId, int offset, int limit) throws BoxException {
        return page(sortedChildren(folderOfFile(folderId)), offset, limit);
    }

    /**
     * Items below the ancestor folders (the root when none) whose name contains query (any case),
     * of type ("file"/"folder", any when null) and, for files, with one of the extensions.
     */
    public BoxIteratorItems search(String query, String[] ancestorIds, String type, String[] extensions,
                                   int offset, int limit) throws BoxException {
        List<File> found = new ArrayList<>();
        String q = query != null ? query.toLowerCase(Locale.ROOT) : "";
        String[] roots = ancestorIds != null && ancestorIds.length > 0 ? ancestorIds : new String[]{ROOT_ID};
        for (String id : roots)
            collect(folderOfFile(id), q, type, extensions, found);
        return page(found, offset, limit);
    }

    private static void collect(File dir, String q, String type, String[] extensions, List<File> out) {
        for (File f : sortedChildren(dir)) {
            boolean isDir = f.isDirectory();
            boolean typeOk = type == null || (isDir ? "folder".equals(type) : "file".equals(type));
            String name = f.getName().toLowerCase(Locale.ROOT);
            boolean extOk = isDir || extensions == null || extensions.length == 0 || hasExtension(name, extensions);
            boolean queryOk = q.isEmpty();   // Box matches any word of the query (OR)
            for (String word : q.split("[\\s,]+"))
                queryOk |= !word.isEmpty() && name.contains(word);
            if (typeOk && extOk && queryOk)
                out.add(f);
            if (isDir)
                collect(f, q, type, extensions, out);
        }
    }

    private static boolean hasExtension(String name, String[] extensions) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        for (String e : extensions)
            if (e != null && ext.equals(e.toLowerCase(Locale.ROOT)))
                return true;
        return false;
    }

    public BoxFile download(String id, OutputStream out) throws BoxException {
        BoxFile item = getFile(id);
        try (InputStream in = new FileInputStream(fileOf(id))) {
            copy(in, out);
            out.flush();
        } catch (IOException e) {
            throw new BoxException("download failed", e);
        }
        return item;
    }

    /**
     * A PNG of the image file scaled to fit maxWidth x maxHeight; a file that is no image has none.
     */
    public BoxFile thumbnail(String id, OutputStream out, int maxWidth, int maxHeight) throws BoxException {
        BoxFile item = getFile(id);
        Bitmap bmp = BitmapFactory.decodeFile(fileOf(id).getPath());
        if (bmp == null)
            throw new BoxException("no thumbnail", "not_found");
        float scale = Math.min(1f, Math.min(maxWidth / (float) bmp.getWidth(), maxHeight / (float) bmp.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            throw new BoxException("thumbnail failed", e);
        }
        return item;
    }
}
