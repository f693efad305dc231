/*
 * Builds the recent-files list by filtering RecentFilesStore entries against the current
 * protection setting. The loader adds itself to the store's content listeners while started and
 * removes itself when stopped, so it is registered only in that window. Each load walks the whole
 * store and keeps the surviving entries in store order.
 */
package com.fenlerel.libfilemng.fragment.recent;

import com.fenlerel.libfilemng.cryptography.SecureFileManager;
import com.fenlerel.libfilemng.entry.SimpleRecentFileEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.office.filesList.IListEntry;

import java.util.ArrayList;
import java.util.List;

public final class RecentFilesLoader extends ListEntryLoader {
    @Override
    protected final ListResult<IListEntry> loadData2() {
        List<IListEntry> matched = new ArrayList();
        for (IListEntry entry : RecentFilesStore.getEntries()) {
            boolean add;
            // Null entries are dropped. With protection off, every encrypted entry is dropped.
            // With protection on, an encrypted entry stays only if canDecrypt returns true, and
            // unencrypted entries always stay. Both branches apply the same rule.
            if (entry == null) {
                add = false;
            } else if (entry instanceof SimpleRecentFileEntry) {
                SimpleRecentFileEntry simpleEntry = (SimpleRecentFileEntry) entry;
                if (!SecureFileManager.isProtectionEnabled()) {
                    add = !simpleEntry.isEncrypted();
                } else if (simpleEntry.isEncrypted()) {
                    add = simpleEntry.canDecrypt();
                } else {
                    add = true;
                }
            } else if (!SecureFileManager.isProtectionEnabled()) {
                add = !entry.isEncrypted();
            } else if (entry.isEncrypted()) {
                add = entry.canDecrypt();
            } else {
                add = true;
            }
            if (add) {
                matched.add(entry);
            }
        }
        return new ListResult(matched);
    }

    @Override
    protected final void onStartLoading() {
        RecentFilesStore.contentListeners.add(this);
        super.onStartLoading();
    }

    @Override
    protected final void onStopLoading() {
        RecentFilesStore.contentListeners.remove(this);
        super.onStopLoading();
    }
}
