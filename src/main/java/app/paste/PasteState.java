/*
 * Tracks a depth-first paste as a stack of PasteEntry frames, with a running byte total. push sets
 * the new entry's cumulative size to totalBytes plus its group's size; for example, a total of 100
 * and a group of 11 give 111. pop moves totalBytes to that 111, folds the entry's overwrite flag
 * into its parent, and adds a skipped file to the parent's children when that list exists.
 * applyAll is null after a push and FALSE after a pop, and finished records which happened last.
 */
package app.paste;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.copypaste.OverwriteType;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a paste operation: a stack of entries and the list of items to paste.
 */
public class PasteState {

    /** Stack of entries being pasted. */
    public final ArrayList<PasteEntry> stack = new ArrayList<>();
    public final List<Uri> items;
    public final boolean move;

    @Nullable
    public OverwriteType fileOverwrite;

    @Nullable
    public OverwriteType dirOverwrite;

    public Boolean applyAll;

    public boolean finished;

    /** The destination folder. */
    public Uri destination;

    /** The source folder. */
    public final Uri source;

    /** The total amount of data pasted so far. */
    public long totalBytes = 0;

    public String message;

    public String title;

    public PasteState(Uri root, List<Uri> items, boolean move, Uri dest) {
        this.source = root;
        this.items = items;
        this.move = move;
        this.destination = dest;
    }

    public void pop() {
        // Precondition: the stack is not empty, because get(-1) would throw.
        int top = stack.size() - 1;
        PasteEntry res = stack.get(top);
        // When the popped entry has no parent, nothing is merged.
        if (top > 0) {
            PasteEntry previous = stack.get(top - 1);
            previous.overwrite |= res.overwrite;
            if (res.file != null) {
                if (previous.children != null && res.skip) {
                    previous.children.add(res.file);
                }
            }
        }
        // A cumulative size, not an increment, so this moves the running total to the end of this
        // entry.
        totalBytes = res.size;

        stack.remove(top);
        applyAll = Boolean.FALSE;
        finished = true;
        top = stack.size() - 1;
        // The top is re-selected only when at least two frames remain; the bottom frame's flag is
        // not changed here.
        if (top > 0) {
            PasteEntry previous = stack.get(top);
            previous.selected = true;
        }
    }

    public void push(PasteEntry e) {
        e.selected = true;
        int top = stack.size() - 1;
        // As in pop, only a top that sits above index 0 is deselected.
        if (top > 0) {
            PasteEntry previous = stack.get(top);
            previous.selected = false;
        }
        e.size = totalBytes + e.group.size;
        stack.add(e);
        applyAll = null;
        finished = false;
    }
}
