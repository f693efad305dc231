/*
 * Carries the fields of one storage-access document row, with helpers that read cursor columns by
 * name.
 */
package app.saf.document;

import android.database.Cursor;

import androidx.annotation.NonNull;

public class DocumentInfo {

    public String authority;
    public String documentId;
    public String mimeType;
    public String displayName;
    public int flags;

    /**
     * A value of -1 marks the size or modification time as unknown.
     */
    public long size = -1;
    public long lastModified = -1;

    /**
     * Reads the column as text and parses it, returning -1 when the column is absent, null or not
     * a number; for example, "1024" gives 1024 and "abc" gives -1.
     */
    public static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index == -1)
            return -1;

        final String str = c.getString(index);
        if (str == null)
            return -1;

        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            // Ignore invalid data
            return -1;
        }
    }

    /**
     * Returns null when the cursor lacks the column.
     */
    public static String getString(Cursor c, String column) {
        final int index = c.getColumnIndex(column);
        return index != -1 ? c.getString(index) : null;
    }

    @NonNull
    @Override
    public String toString() {
        return "Document{docId=" + documentId + ", name=" + displayName + "}";
    }
}
