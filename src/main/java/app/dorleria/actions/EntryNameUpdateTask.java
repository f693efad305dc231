/*
 * Wraps the renaming of one list entry as a Callable, so the rename can run wherever a Callable is
 * accepted; call renames the entry to the stored name and returns null.
 */
package app.dorleria.actions;

import com.fenlerel.dorleria.DorleRiaListEntry;

import java.util.concurrent.Callable;

public final class EntryNameUpdateTask implements Callable {
    public final DorleRiaListEntry entry;
    public final String name;

    @Override
    public final Object call() {
        entry.renameTo(name);
        return null;
    }

    public EntryNameUpdateTask(DorleRiaListEntry entry, String name) {
        this.entry = entry;
        this.name = name;
    }
}
