/*
 * Calls loadFallbackProperties on the held entry, on whichever thread runs it.
 */
package e.k.p0.callbacks2;

import com.fenlerel.libfilemng.entry.ContentEntry;

public final class ContentEntryRunnable implements Runnable {
    public final ContentEntry entry;

    public ContentEntryRunnable(ContentEntry entryArg) {
        entry = entryArg;
    }

    @Override
    public final void run() {
        entry.loadFallbackProperties();
    }
}
