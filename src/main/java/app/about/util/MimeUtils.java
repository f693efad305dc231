/*
 * Maps file names and extensions to MIME types, and MIME types back to an extension. Each lookup
 * asks the platform MimeTypeMap first and falls back to two tables. The static block fills those
 * tables once through add when the class loads. Extension lookups go through getFileExtension,
 * which lowercases, and reverse lookups go through normalizeMimeType, so both tables are keyed in
 * lower case. The many one-line methods only forward to getMimeType or getExtensionFromMime and
 * return the same results.
 */
package app.about.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The one home of MimeUtils: MIME type from a file name or extension and back. The system table
 * comes first; the app's own table covers the types it handles when the system has none.
 */
public final class MimeUtils {

    /**
     * Returned by getMimeType for an empty extension, or for one that neither the platform nor
     * EXT_TO_MIME knows.
     */
    public static final String DEFAULT_MIME = "application/octet-stream";

    /**
     * Filled only by the static block. Its keys are lower case, so getFileExtension must lowercase
     * before a lookup can match.
     */
    private static final Map<String, String> EXT_TO_MIME = new HashMap<>();
    private static final Map<String, String> MIME_TO_EXT = new HashMap<>();

    /**
     * Maps every given extension to the MIME type, but maps the MIME type only to its first
     * extension. A later add for the same MIME type keeps the earlier reverse entry. A later add
     * for the same extension replaces the forward one. At least one extension must be given,
     * because exts[0] is read.
     */
    private static void add(String mime, String... exts) {
        for (String e : exts) EXT_TO_MIME.put(e, mime);
        if (!MIME_TO_EXT.containsKey(mime)) MIME_TO_EXT.put(mime, exts[0]);
    }

    static {
        // Here text/plain gets "txt" as its reverse extension, while "java" or "md" only map
        // forward.
        add("text/plain", "txt", "log", "ini", "cfg", "conf", "java", "c", "h", "cpp", "py", "sh", "md");
        add("text/html", "html", "htm");
        add("text/css", "css");
        add("text/csv", "csv");
        add("text/xml", "xml");
        add("text/rtf", "rtf");
        add("application/json", "json");
        add("application/javascript", "js");
        add("application/pdf", "pdf");
        add("application/msword", "doc", "dot");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
        add("application/vnd.ms-excel", "xls", "xlt");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx");
        add("application/vnd.ms-powerpoint", "ppt", "pps", "pot");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
        add("application/vnd.oasis.opendocument.text", "odt");
        add("application/vnd.oasis.opendocument.spreadsheet", "ods");
        add("application/vnd.oasis.opendocument.presentation", "odp");
        add("application/epub+zip", "epub");
        add("application/zip", "zip");
        add("application/x-rar-compressed", "rar");
        add("application/x-7z-compressed", "7z");
        add("application/x-tar", "tar");
        // "tgz" maps forward to application/gzip, but the table's reverse entry for that type is
        // "gz", the first one listed.
        add("application/gzip", "gz", "tgz");
        add("application/vnd.android.package-archive", "apk");
        add("application/xapk-package-archive", "xapk");
        add("image/jpeg", "jpg", "jpeg", "jpe");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/bmp", "bmp");
        add("image/webp", "webp");
        add("image/heic", "heic");
        add("image/svg+xml", "svg");
        add("image/x-icon", "ico");
        add("image/tiff", "tif", "tiff");
        add("audio/mpeg", "mp3");
        add("audio/mp4", "m4a");
        add("audio/aac", "aac");
        add("audio/ogg", "ogg", "oga");
        add("audio/flac", "flac");
        add("audio/x-wav", "wav");
        add("audio/amr", "amr");
        add("audio/midi", "mid", "midi");
        add("audio/x-ms-wma", "wma");
        add("video/mp4", "mp4", "m4v");
        add("video/3gpp", "3gp");
        add("video/webm", "webm");
        add("video/x-matroska", "mkv");
        add("video/x-msvideo", "avi");
        add("video/quicktime", "mov");
        add("video/x-ms-wmv", "wmv");
        add("video/x-flv", "flv");
        add("video/mpeg", "mpg", "mpeg");
    }

    private MimeUtils() {
    }

    /** The extension of a file name (after the last dot, lower case), or the text itself when it has no dot. */
    public static String getFileExtension(String nameOrExtension) {
        // A null name gives "", which getMimeType turns into DEFAULT_MIME.
        if (nameOrExtension == null) return "";
        String s = nameOrExtension;
        // Cutting at the last slash first keeps dots in folder names out of the result:
        // "docs.v2/readme" gives "readme", not "v2/readme".
        int slash = s.lastIndexOf('/');
        if (slash >= 0) s = s.substring(slash + 1);
        int dot = s.lastIndexOf('.');
        // "Report.Final.DOCX" gives "docx", a name ending in a dot gives "", and a bare "PDF"
        // gives "pdf".
        if (dot >= 0) s = s.substring(dot + 1);
        return s.toLowerCase(Locale.ROOT);
    }

    /** The MIME type of a file name or extension; application/octet-stream when unknown. */
    public static String getMimeType(String nameOrExtension) {
        String ext = getFileExtension(nameOrExtension);
        if (ext.isEmpty()) return DEFAULT_MIME;
        // The platform table wins, so for an extension both tables know, the platform's type is
        // returned; EXT_TO_MIME only answers what the platform lacks.
        String m = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (m == null) m = EXT_TO_MIME.get(ext);
        return m != null ? m : DEFAULT_MIME;
    }

    public static String getMimeTypeByExtension(String ext) {
        return getMimeType(ext);
    }

    public static String getMimeTypeForExtension(String ext) {
        return getMimeType(ext);
    }

    public static String getMimeTypeFromExtension(String ext) {
        return getMimeType(ext);
    }

    public static String getMimeFromExtension(String ext) {
        return getMimeType(ext);
    }

    public static String getMimeTypeByName(String name) {
        return getMimeType(name);
    }

    /** The usual extension for a MIME type (without dot), or "" when unknown. */
    public static String getExtensionFromMime(String mime) {
        if (mime == null) return "";
        // "Text/HTML; charset=utf-8" becomes "text/html" before both lookups, so parameters and
        // case never prevent a match.
        String m = normalizeMimeType(mime);
        String e = MimeTypeMap.getSingleton().getExtensionFromMimeType(m);
        if (e == null) e = MIME_TO_EXT.get(m);
        // Unknown types give "" rather than null, so callers can append the result without a
        // check.
        return e != null ? e : "";
    }

    public static String getExtension(String mime) {
        return getExtensionFromMime(mime);
    }

    public static String getExtensionByMimeType(String mime) {
        return getExtensionFromMime(mime);
    }

    public static String getExtensionForMime(String mime) {
        return getExtensionFromMime(mime);
    }

    public static String extensionFromMimeType(String mime) {
        return getExtensionFromMime(mime);
    }

    /** Lower case, without parameters such as "; charset=utf-8". */
    public static String normalizeMimeType(String mime) {
        // Null passes straight through as null; getExtensionFromMime guards it before calling.
        if (mime == null) return null;
        int semi = mime.indexOf(';');
        // Only the part before the first semicolon stays, and it is then trimmed and lowercased.
        if (semi >= 0) mime = mime.substring(0, semi);
        return mime.trim().toLowerCase(Locale.ROOT);
    }
}
