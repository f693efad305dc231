package com.fenlerel.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.about.util.MimeUtils;
import app.core2.BaseApplication;

/** File helpers of the old library: sizes as text, names and extensions, copying, deleting, reading. */
public final class FileUtils {

    private FileUtils() {
    }

    /** A byte count as the short text Android shows (e.g. "1.2 MB"). */
    public static String formatSize(long bytes) {
        Context c = BaseApplication.get();
        if (c != null) return Formatter.formatFileSize(c, bytes);
        if (bytes < 1024) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /** The extension of a file name without the dot, lower case; "" when there is none. */
    public static String getExtensionNoDot(String name) {
        if (name == null) return "";
        int slash = name.lastIndexOf('/');
        String n = slash >= 0 ? name.substring(slash + 1) : name;
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileNameFromPath(String path) {
        if (path == null) return null;
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /** The name without its extension. */
    public static String getBaseName(String name) {
        String n = getFileNameFromPath(name);
        if (n == null) return null;
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    /**
     * The icon (drawable id) for files with this extension: the extension's own icon, else that of
     * its kind (picture, audio, video, archive, e-book), else the unknown-file icon; -1 for no extension.
     */
    public static int getFileType(String extNoDot) {
        if (extNoDot == null || extNoDot.isEmpty()) return -1;
        Context c = BaseApplication.get();
        String ext = extNoDot.toLowerCase(Locale.ROOT);
        int id = drawable(c, "ic_ext_" + ext);
        if (id != 0) return id;
        String mime = MimeUtils.getMimeType(ext);
        String kind = mime.startsWith("image/") ? "image" : mime.startsWith("audio/") ? "audio"
                : mime.startsWith("video/") ? "video" : mime.equals("application/epub+zip") ? "ebook"
                : (mime.contains("zip") || mime.contains("rar") || mime.contains("7z") || mime.contains("tar")) ? "archive" : "unknown";
        id = drawable(c, "ic_mime_" + kind);
        return id != 0 ? id : -1;
    }

    private static int drawable(Context c, String name) {
        return c == null ? 0 : c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    /** Apple iWork documents, which the app cannot open. */
    public static boolean isIWorkFile(String name) {
        String e = getExtensionNoDot(name);
        return e.equals("pages") || e.equals("numbers") || e.equals("key");
    }

    /** The path lies in this app's private or app-specific external storage. */
    public static boolean isInAppStorage(String path) {
        if (path == null) return false;
        Context c = BaseApplication.get();
        try {
            String p = new File(path).getCanonicalPath();
            if (p.startsWith(new File(c.getApplicationInfo().dataDir).getCanonicalPath())) return true;
            File ext = c.getExternalFilesDir(null);
            return ext != null && p.startsWith(ext.getParentFile().getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isInAppStorage(File f) {
        return f != null && isInAppStorage(f.getPath());
    }

    public static boolean isSymbolicLink(File f) {
        if (f == null) return false;
        try {
            File parent = f.getParentFile();
            File canon = parent == null ? f : new File(parent.getCanonicalFile(), f.getName());
            return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
        } catch (IOException e) {
            return false;
        }
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        return IoUtils.copy(in, out);
    }

    public static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            IoUtils.copy(in, out);
        }
    }

    /** Deletes the file, or the folder with all it holds; true when nothing is left. */
    public static boolean deleteRecursively(File f) {
        if (f == null || !f.exists()) return true;
        if (f.isDirectory() && !isSymbolicLink(f)) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File ch : children) deleteRecursively(ch);
            }
        }
        return f.delete();
    }

    public static void writeToFile(File f, String content) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(content);
        }
    }

    public static String readFileToString(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            IoUtils.copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
