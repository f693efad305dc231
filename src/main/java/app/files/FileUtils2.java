/*
 * Static helpers for file handling: validating new file and folder names against a UTF-8 byte
 * limit, splitting paths into name and extension, choosing drawable icons and thumbnails by
 * extension, formatting and bucketing sizes, copying and reading files, and testing whether a path
 * lies in the app's own storage. Extension lookups flow through getFileName and then
 * getFileExtension, which lowercases and recognises compound archive suffixes, and the icon
 * helpers match on those lowercase strings. checkFileName relies on utf8Length to total bytes. A
 * lazily built Jackson ObjectMapper and a Gson instance sit in static fields for shared use.
 */
package app.files;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.gson.Gson;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.office.Component;

import com.fenlerel.util.IoUtils;
import app.helpers.AppHelpers;

import app.about.util.MimeUtils;
import app.core2.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FileUtils2 extends FileUtils {
    /**
     * Android folder and its data folder on the primary shared storage, resolved once when the
     * class loads.
     */
    public final static String androidDir = Environment.getExternalStorageDirectory().getPath() + "/Android";
    public final static String ANDROID_DATA_PATH = androidDir + "/data";
    public final static String SEPARATOR = File.separator;
    /**
     * Where the external (shared) storage is mounted.
     */
    public final static String extFsMountPoint = Environment.getExternalStorageDirectory().getPath();

    /**
     * Check if a file with a given name can be created here
     *
     * @param name         - name of the file to check
     * @param isFolder
     * @param byteCountOut - (optional) output parameter, receives the UTF-8 byte count of the name
     * @return - 0 if the name is valid, 1 if it contains a forbidden character,
     * 2 if it is longer than 255 bytes, 3 if it is otherwise invalid
     */
    public static int checkFileName(CharSequence name, boolean isFolder, ByteCountHolder byteCountOut) {
        int rv = 0;
        int l, c;

        // The count is reset up front so an empty name reports 0 bytes.
        if (byteCountOut != null)
            byteCountOut.count = 0;
        if (TextUtils.isEmpty(name)) {
            rv = 3;
            return rv;
        }

        boolean isStartingDot = !TextUtils.isEmpty(name) && '.' == name.charAt(0);
        // A leading dot makes a file name invalid (3), yet the loop below still runs so the byte
        // count is still filled in.
        if (!isFolder && isStartingDot) {
            rv = 3;
        }

        l = name.length();
        // Folders may start with a dot, as in ".git", but a folder named exactly "." or ".." is
        // invalid.
        if (isFolder && isStartingDot && (l == 1 || (l == 2 && name.charAt(1) == '.'))) {
            rv = 3;
        }
        c = 0;
        // Walks from the last char to the first; the update clause adds utf8Length(i) after each
        // pass, so whatever the surrogate branch leaves in i is what gets counted.
        for (int i, lowSurrogate = 0; --l >= 0; c += utf8Length(i)) {
            i = name.charAt(l);

            // Only the first problem met while scanning from the end sets the code; the scan goes
            // on just to total the bytes.
            if (rv == 0) {
                switch (i) {
                    case '/':
                    case '\\':
                    case ':':
                    case '*':
                    case '?':
                    case '"':
                    case '<':
                    case '>':
                    case '|':
                        rv = 1;
                        break;
                    default:
                        // control characters
                        if (!((32 <= i && i <= 126) || (160 <= i)))
                            rv = 3;
                }
            }

            // the name is scanned backwards, so a low surrogate comes before its high surrogate
            if (Character.isLowSurrogate((char) i)) {
                // Scanning backwards meets the low half first; i becomes -1 so it adds 0 bytes,
                // and the pair is counted when the high half arrives. Example: U+1F600 is stored
                // as D83D DE00, so DE00 adds 0 and D83D combines to 0x1F600, adding 4.
                lowSurrogate = i;
                i = -1;
            } else if (Character.isHighSurrogate((char) i) && lowSurrogate != 0) {
                // If no low surrogate has been seen yet, a high surrogate keeps its own value and
                // adds 3 bytes.
                i = Character.toCodePoint((char) i, (char) lowSurrogate);
            }
        }
        if (byteCountOut != null)
            byteCountOut.count = c;

        // Character errors win over length: a name containing '?' returns 1 even if it also
        // exceeds 255 bytes.
        if (rv != 0)
            return rv;

        // The limit is in UTF-8 bytes, not chars: 128 copies of 'é' (2 bytes each) total 256 and
        // return 2, while 255 ASCII chars pass.
        if (c > 255) {
            rv = 2;
        }
        return rv;
    }

    // FileNotFoundException = file doesn't exist
    public static void copyFile(
            @NonNull final File source,
            @NonNull final File destination) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        // The source is opened first, so a missing source throws before the destination is created
        // or truncated; both streams are closed in finally whether or not the copy succeeds.
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(destination);
            IoUtils.copy(is, os);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
    }

    /**
     * Returns a large thumbnail drawable for document, spreadsheet, presentation, PDF, mail and
     * zip extensions, otherwise the small icon from getMimeIcon, or 0 when showFallback is false.
     * Matching here is case-sensitive, so "PDF" skips these branches and only the fallback, which
     * lowercases, can match it.
     */
    public static int getFileThumbnailIcon(
            String ext,
            boolean showFallback) {

        // A null or empty extension is treated as "doc" and gets the document thumbnail.
        if (TextUtils.isEmpty(ext))
            ext = "doc";
        if (ext.equals("doc")
                || ext.equals("dot")
                || ext.equals("docx")
                || ext.equals("docm")
                || ext.equals("dotx")
                || ext.equals("pages")
        )
            return R.drawable.doc_default_thumbnail;
        else if (ext.equals("xls")
                || ext.equals("xlsx")
                || ext.equals("xlsm")
                || ext.equals("xlt")
                || ext.equals("xltx")
                || ext.equals("ods")
                || ext.equals("ots")
                || ext.equals("csv")
                || ext.equals("numbers")
        ) {
            return R.drawable.xls_default_thumbnail;
        } else if (ext.equals("ppt")
                || ext.equals("pptx")
                || ext.equals("pptm")
                || ext.equals("pps")
                || ext.equals("ppsx")
                || ext.equals("ppsm")
                || ext.equals("odp")
                || ext.equals("otp")
                || ext.equals("pot")
                || ext.equals("potx")
                || ext.equals("key") // keynote document
        ) {
            return R.drawable.ppt_default_thumbnail;
        } else if (ext.equals("pdf")) {
            return R.drawable.pdf_default_thumbnail;
        } else if (ext.equals("eml")) {
            return R.drawable.eml_default_thumbnail;
        } else if (ext.equals("zip")) {
            return R.drawable.zip_thumb_icon;
        }
        return showFallback ? (getMimeIcon(ext)) : (0);
    }

    /**
     * Null until the first getObjectMapper2 call builds it.
     */
    public static ObjectMapper objectMapper = null;
    /**
     * Shared Gson instance with default settings, created when the class loads.
     */
    public static Gson gson = new Gson();

    /**
     * Builds the mapper once under the class lock, so concurrent first calls get the same
     * instance; it ignores unknown JSON properties when reading and indents output when writing.
     */
    @NonNull
    public static synchronized ObjectMapper getObjectMapper2() {
        if (objectMapper != null)
            return objectMapper;

        objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.INDENT_OUTPUT, true);
        return objectMapper;
    }

    /**
     * Lowercase extensions that getMimeIcon treats as archives; compound forms like "tar.gz" are
     * listed because getFileExtension returns them whole.
     */
    public static final Set<String> ARCHIVE_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("zip", "rar", "gz", "bz2", "tar", "tar.bz2",
                    "tar.gz", "7z", "tgz", "tbz2", "xz", "txz", "tar.xz", "jar")));
    /**
     * Tested before the last-dot split in getFileExtension, so "a.tar.gz" yields "tar.gz" rather
     * than "gz"; each keeps its leading dot for the endsWith test.
     */
    public final static String[] COMPOUND_EXTENSIONS = {".tar.gz", ".tar.bz2", ".tar.xz"};

    @RequiresPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static File getAppExternalDir() {
        return BaseApplication.get().getExternalFilesDir(null);
    }

    /**
     * Maps an extension without its dot to a small icon. Specific extensions are tested before
     * each office family's Component extension set, which serves as that family's catch-all;
     * anything still unmatched falls back to the audio, image, video or text prefix of
     * MimeUtils.getMimeType, or the unknown icon.
     */
    public static int getMimeIcon(String extension) {
        if (extension == null)
            return R.drawable.ic_mime_unknown;

        // Locale.ENGLISH keeps lowercasing independent of the device language, so "DOCX" reaches
        // the "docx" branch under any locale.
        String ext = extension.toLowerCase(Locale.ENGLISH);

        if (ext.equals("html")) {
            return R.drawable.ic_ext_html;
        } else if (ext.equals("xml")) {
            return R.drawable.ic_ext_html;
        } else if (ext.equals("rtf")) {
            return R.drawable.ic_ext_rtf;
        } else if (ext.equals("temp")) {
            return R.drawable.ic_ext_temp;
        } else if (ext.equals("log")) {
            return R.drawable.ic_ext_log;
        } else if (ext.equals("properties")) {
            return R.drawable.ic_ext_log;
        } else if (ext.equals("txt")) {
            return R.drawable.ic_ext_txt;
        } else if (ext.equals("m3u") || ext.equals("m3u8")) {
            return R.drawable.ic_ext_m3u;
        } else if (ext.equals("docx")) {
            return R.drawable.ic_ext_docx;
        } else if (ext.equals("doc")) {
            return R.drawable.ic_ext_doc;
        } else if (ext.equals("docm")) {
            return R.drawable.ic_ext_docm;
        } else if (ext.equals("dot")) {
            return R.drawable.ic_ext_dot;
        } else if (ext.equals("dotx")) {
            return R.drawable.ic_ext_dotx;
        } else if (ext.equals("odt")) {
            return R.drawable.ic_ext_odt;
        } else if (ext.equals("ott")) {
            return R.drawable.ic_ext_ott;
        } else if (Component.Word.getExtensions().contains(ext)) {
            return R.drawable.ic_ext_docx;
        }
        // Apps PPT-file pictures
        else if (ext.equals("pptx")) {
            return R.drawable.ic_ext_pptx;
        } else if (ext.equals("ppt")) {
            return R.drawable.ic_ext_ppt;
        } else if (ext.equals("pptm")) {
            return R.drawable.ic_ext_pptm;
        } else if (ext.equals("ppsm")) {
            return R.drawable.ic_ext_ppsm;
        } else if (ext.equals("pot")) {
            return R.drawable.ic_ext_pot;
        } else if (ext.equals("odp")) {
            return R.drawable.ic_ext_odp;
        } else if (ext.equals("potm")) {
            return R.drawable.ic_ext_potm;
        } else if (ext.equals("potx")) {
            return R.drawable.ic_ext_potx;
        } else if (Component.PowerPoint.getExtensions().contains(ext)) {
            return R.drawable.ic_ext_pptx;
        }
        // Apps XLS-file pictures
        else if (ext.equals("xlsx")) {
            return R.drawable.ic_ext_xlsx;
        } else if (ext.equals("xls")) {
            return R.drawable.ic_ext_xls;
        } else if (ext.equals("xlsm")) {
            return R.drawable.ic_ext_xlsm;
        } else if (ext.equals("csv")) {
            return R.drawable.ic_ext_csv;
        } else if (ext.equals("xltx")) {
            return R.drawable.ic_ext_xltx;
        } else if (ext.equals("xlt")) {
            return R.drawable.ic_ext_xlt;
        } else if (ext.equals("xltm")) {
            return R.drawable.ic_ext_xltm;
        } else if (Component.Excel.getExtensions().contains(ext)) {
            return R.drawable.ic_ext_xlsx;
        }
        // Apps other office-file pictures
        else if (Component.Pdf.getExtensions().contains(ext)) {
            return R.drawable.ic_ext_pdf;
        } else if (Component.MessageViewer.getExtensions().contains(ext)) {
            return R.drawable.ic_ext_eml;
        } else if (ARCHIVE_EXTENSIONS.contains(ext)) {
            return R.drawable.ic_mime_archive;
        } else if (ext.equals("psd")) {
            return R.drawable.ic_ext_psd;
        } else if (ext.equals("eps")) {
            return R.drawable.ic_ext_eps;
        } else if (ext.equals("apk") || ext.equals("xapk")) {
            return R.drawable.ic_ext_apk;
        }
        // E-book mime's
        else if (ext.equals("epub")) {
            return R.drawable.ic_ext_epub;
        } else if (ext.equals("fb2") ||
                ext.equals("djv") ||
                ext.equals("djvu") ||
                ext.equals("mobi") ||
                ext.equals("azw") ||
                ext.equals("azw3") ||
                ext.equals("cbc") ||
                ext.equals("cbr") ||
                ext.equals("cbz") ||
                ext.equals("chm") ||
                ext.equals("lit") ||
                ext.equals("tcr") ||
                ext.equals("ai") ||
                ext.equals("pub")) {
            return R.drawable.ic_mime_ebook;
        } else if (ext.equals("pages")) {
            return R.drawable.ic_ext_pages;
        } else if (ext.equals("numbers")) {
            return R.drawable.ic_ext_numbers;
        } else if (ext.equals("key")) {
            return R.drawable.ic_ext_key;
        } else {
            // The variable now holds a MIME type rather than an extension; only its top-level
            // prefix is inspected.
            ext = MimeUtils.getMimeType(ext);
            if (ext.startsWith("audio/")) {
                return R.drawable.ic_mime_audio;
            } else if (ext.startsWith("image/")) {
                return R.drawable.ic_mime_image;
            } else if (ext.startsWith("video/")) {
                return R.drawable.ic_mime_video;
            } else if (ext.startsWith("text/")) {
                return R.drawable.ic_ext_txt;
            } else {
                return R.drawable.ic_mime_unknown;
            }
        }
    }

    /**
     * Gets the extension of a file name, and normalizes it to lower case.
     *
     * @param fileName a filename to process
     * @return an extension without leading dot, or an empty String if file has no extension
     */
    @NonNull
    public static String getFileExtension(@NonNull final String fileName) {
        // Only the last path segment is used, so dots in folder names are ignored: "dir.v2/readme"
        // gives "".
        String baseName = getFileName(fileName);
        int i = baseName.lastIndexOf(".");
        // No dot, or a dot only at index 0, means no extension: both ".nomedia" and "Makefile"
        // give "".
        if (i <= 0) {
            return "";
        }
        // Lowercased before the compound check, so "Backup.TAR.GZ" gives "tar.gz" and "photo.JPG"
        // gives "jpg".
        baseName = baseName.toLowerCase(Locale.ENGLISH);
        for (String compoundExtension : COMPOUND_EXTENSIONS) {
            if (baseName.endsWith(compoundExtension)) {
                return compoundExtension.substring(1);
            }
        }
        return baseName.substring(i + 1);
    }

    /**
     * Same lowercase, dot-less result as getFileExtension.
     */
    @NonNull
    public static String getExtension(@NonNull final String fileName) {
        return getFileExtension(fileName);
    }

    /**
     * @param name May be null or empty.
     * @return Returns the extension with a leading dot, or an empty String if there is none
     */
    @NonNull
    public static String getExtensionWithDot(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String extension = getFileExtension(name);
        // Example: "notes.TXT" gives ".txt"; "README" gives "".
        return extension.isEmpty() ? "" : AppHelpers.concatStrings(".", extension);
    }

    /**
     * Gets the file name without the parent path. If input ends with "/", it is stripped and ignored.
     *
     * @param path a path to process
     * @return the name of a file or directory, empty String if the input was null
     */
    public static String getFileName(@NonNull String path) {
        if (Debug.checkSilently(path == null)) {
            return "";
        }
        // Example: "/sdcard/Docs/" loses its trailing slash and then yields "Docs".
        if (path.endsWith("/")) {
            path = AppHelpers.substringWithoutEnd(path, 1, 0);
        }
        final int i = path.lastIndexOf('/');
        // A path with no slash is already a bare name and is returned whole.
        return i == -1 ? path : path.substring(i + 1);
    }

    /**
     * Gets the file name without the extension or parent path.
     *
     * @param resource a resource, file or directory
     * @return the base name of a file or directory, or either if it doesn't contain an extension
     */
    public static String getFileNameWithoutExtension(final String resource) {
        final String fileName = getFileName(resource);
        final String extension = getExtensionWithDot(fileName);
        // The extension comes from the same name, so its length including the dot is cut off.
        // Example: "Report.Final.DOCX" is 17 chars with extension ".docx" (5), so the cut is at
        // 12, giving "Report.Final"; "a.tar.gz" gives "a".
        final int cutIndex = fileName.length() - extension.length();
        return cutIndex != -1 ? fileName.substring(0, cutIndex) : fileName;
    }

    public static String formatFileSize(long size) {
        String result = "";
        // Negative sizes give an empty string.
        if (size < 0)
            return (result);

        // Below 1024 bytes the raw count is shown, then the localized byte unit and a trailing
        // space.
        if (size < 0x400) {
            result = size + " " + BaseApplication.get().getString(R.string.file_size_b) + " ";
        } else {
            float div = 1;
            String unit = "";

            // Each unit is kept up to 0.9 of the next one: 943,718 bytes, just under 921.6 × 1024,
            // shows as 921.6 in kilobytes, while 1,000,000 bytes becomes 1000000 / 1048576 ≈ 1.0
            // in megabytes. From 921.6 MB upwards the gigabyte unit is used, as there is no larger
            // one.
            if (size < 921.6 * 1024) {
                div = 1024f;
                unit = BaseApplication.get().getString(R.string.file_size_kb);
            } else if (size < 921.6 * 1024 * 1024) {
                div = 1024f * 1024;
                unit = BaseApplication.get().getString(R.string.file_size_mb);
            } else {
                div = 1024f * 1024 * 1024;
                unit = BaseApplication.get().getString(R.string.file_size_gb);
            }

            try {
                // String.format uses the default locale, so the decimal separator may be a comma;
                // a formatting failure leaves the result empty.
                result = String.format("%.1f %s", size / div, unit);
            } catch (Throwable th) {
            }
        }
        return result;
    }

    /**
     * Checks if given extension represent IWork file.
     */
    public static boolean isIWorkExtension(String file) {
        // Compares case-sensitively with a bare lowercase extension without a dot; null or empty
        // gives false.
        return !TextUtils.isEmpty(file)
                && ("pages".equals(file)
               || "numbers".equals(file)
               || "key".equals(file));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isInAppStorage(String path) {
        // getDir creates the named directory if it is missing; its parent is the app's private
        // data directory, so any path beneath it matches.
        if (path.startsWith(BaseApplication.get().getDir("test", 0).getParent())) {
            return true;
        }
        // Checks each app-specific directory on external storage, skipping null entries for
        // volumes that are unavailable; a match is a plain string prefix test.
        for (File dir : BaseApplication.get().getExternalFilesDirs(null)) {
            if (dir != null) {
                if (path.startsWith(dir.getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String readFileToString(File file) throws IOException {
        try (InputStream fis = new FileInputStream(file)) {
            //noinspection NumericCastThatLosesPrecision
            int nb = (int) Math.min(2147483L, file.length());
            if (nb < 0) {
                nb = 0;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream(nb);
            IoUtils.copy(fis, baos);
            // Bytes are decoded with the platform default charset.
            return baos.toString();
        }
    }

    @Nullable
    public static String readTextFile(File file) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(file))) {
            Writer w = new StringWriter();
            // A 512-char buffer when the SLOW_PASTE debug flag is on, otherwise 8192; the smaller
            // buffer only means more read calls.
            char[] bfr = new char[DebugFlags.SLOW_PASTE.on ? 512 : 8 * 1024];

            for (int i; (i = r.read(bfr)) != -1; ) {
                w.write(bfr, 0, i);
            }

            return w.toString();
        }
    }

    /**
     * Removes all leading and all trailing '/' characters. Does not
     * attempt to take file:// protocol or C:/ formats into account.
     * Strings that are empty or consist only of '/' characters are
     * converted to <code>null</code> for convenience.
     */
    public static final String trimSlashes(String pathname) {
        if (pathname == null) {
            return null;
        }
        int lo = 0;
        int hi = pathname.length();

        while (lo < hi && pathname.charAt(lo) == '/') {
            lo++;
        }
        while (lo < hi && pathname.charAt(hi - 1) == '/') {
            hi--;
        }
        // Example: "//a/b/" gives "a/b"; "///" and "" give null because lo meets hi.
        return (lo < hi) ? pathname.substring(lo, hi) : null;
    }

    /**
     * Returns the byte length of a code point, in bands up to 0x7F (1), 0x7FF (2), 0xFFFF (3),
     * 0x1FFFFF (4), 0x3FFFFFF (5), else 6. Negative input gives 0, which checkFileName uses for a
     * low surrogate whose size is counted with its high half.
     */
    public static int utf8Length(int i) {
        if (i < 0) {
            return 0;
        }
        if (i <= (1 << 7) - 1) {
            return 1;
        }
        if (i <= (1 << 11) - 1) {
            return 2;
        }
        if (i <= (1 << 16) - 1) {
            return 3;
        }
        if (i <= (1 << 21) - 1) {
            return 4;
        }
        if (i <= (1 << 26) - 1) {
            return 5;
        }
        return 6;
    }

    /**
     * Buckets a size using 1 MB = 1,048,576 bytes with inclusive upper bounds: exactly 5,242,880
     * bytes is "0-5 MB" and one byte more is "5-10 MB". Zero or negative gives "error".
     */
    public static String getSizeRangeLabel(long size) {
        if (size <= 0) {
            return "error";
        }
        if (size <= (1024L * 1024L * 5L))
            return "0-5 MB";
        if (size <= (1024L * 1024L * 10L))
            return "5-10 MB";
        if (size <= (1024L * 1024L * 20L))
            return "10 - 20 MB";
        if (size <= (1024L * 1024L * 30L))
            return "20 - 30 MB";
        if (size <= (1024L * 1024L * 40L))
            return "30 - 40 MB";
        if (size <= (1024L * 1024L * 50L))
            return "40 - 50 MB";
        if (size <= (1024L * 1024L * 100L))
            return "50 - 100MB";
        if (size <= (1024L * 1024L * 200L))
            return "100 - 200 MB";
        if (size <= (1024L * 1024L * 300L))
            return "200 - 300 MB";
        if (size <= (1024L * 1024L * 400L))
            return "300 - 400 MB";
        if (size <= (1024L * 1024L * 500L))
            return "400 - 500 MB";
        if (size <= (1024L * 1024L * 1000L))
            return "500 - 1000 MB";

        return "1000+ MB";
    }
}
