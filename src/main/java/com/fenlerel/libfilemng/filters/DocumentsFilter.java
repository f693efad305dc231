/*
 * Lets office documents, PDF, text and e-books through; the iWork sets are merged into EXTENSIONS
 * and MIMES but stay reachable on their own. MIME matching adds a rule on top of the base one:
 * entries ending in "." or "-" act as prefixes.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import com.fenlerel.filemano.R;

import java.util.Set;

/**
 * Office documents, PDF and text. The iWork sets are kept apart because their support depends on
 * the licence (see OfficeBrowserFilesFilter).
 */
@SuppressLint("ParcelCreator")
public class DocumentsFilter extends FileExtFilter {
    public static final Set<String> IWORK_EXTS = setOf(new String[]{"pages", "numbers", "key"});
    public static final Set<String> IWORK_MIMES = setOf(new String[]{"application/vnd.apple.pages",
            "application/vnd.apple.numbers", "application/vnd.apple.keynote", "application/x-iwork-pages-sffpages",
            "application/x-iwork-numbers-sffnumbers", "application/x-iwork-keynote-sffkey"});
    /**
     * unionOf lower-cases and merges both sets, so EXTENSIONS holds 31 extensions, 28 listed here
     * plus the 3 iWork ones.
     */
    public static final Set<String> EXTENSIONS = unionOf(setOf(new String[]{"doc", "docx", "docm", "dot", "dotx", "dotm",
            "xls", "xlsx", "xlsm", "xlt", "xltx", "xltm", "csv", "ppt", "pptx", "pptm", "pps", "ppsx", "pot", "potx",
            "pdf", "txt", "rtf", "odt", "ods", "odp", "log", "epub"}), IWORK_EXTS);
    public static final Set<String> MIMES = unionOf(setOf(new String[]{"application/msword",
            "application/vnd.openxmlformats-officedocument.", "application/vnd.ms-", "application/pdf",
            "application/rtf", "application/vnd.oasis.opendocument.", "text/plain", "text/csv",
            "application/epub+zip"}), IWORK_MIMES);
    public static final DocumentsFilter INSTANCE = new DocumentsFilter();

    @Override
    public Set<String> getAllowedExts() {
        return EXTENSIONS;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return MIMES;
    }

    /**
     * The type families listed here are prefixes ("application/vnd.ms-") as well as full types.
     */
    @Override
    public int getMimeMatchIndex(String mime) {
        if (mime != null) {
            for (String allowed : MIMES) {
                if (allowed.endsWith(".") || allowed.endsWith("-")) {
                    if (mime.startsWith(allowed)) {
                        return MIME_MATCH;
                    }
                }
            }
        }
        // Anything else, such as application/pdf or text/plain, goes to the exact and "/"-prefix
        // rules of the base class.
        return super.getMimeMatchIndex(mime);
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.no_document_files;
    }
}
