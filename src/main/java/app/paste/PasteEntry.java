/*
 * Holds one frame of PasteState's stack. push derives size as the running total plus the group
 * node's size. When pop removes a skipped entry, it adds the entry's file to the parent's
 * children.
 */
package app.paste;

import android.net.Uri;

import app.accounts.files.FileEntry;

import java.util.ArrayList;

public class PasteEntry {

    public boolean skip;

    public boolean selected;

    public boolean overwrite;

    public ArrayList<FileEntry> children;

    public final PasteSizeNode group;

    public Uri uri;

    /** The total size up to AND including this entry. */
    public long size;

    public FileEntry file;

    public PasteEntry(PasteSizeNode group) {
        this.group = group;
    }
}
