/*
 * Builds file-list entries for local music. addEntries fills the result list with audio metadata
 * loaded for the directory's path. createEntry wraps each file as a library music entry whose
 * extras also carry the directory fragment's arguments.
 */
package app.actions.browse;

import android.os.Bundle;

import com.fenlerel.fc_common.library.LibraryLocalMusicEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.OneShotResult;
import app.prinevan.FileHelpers;
import app.main.filemng.fragment.local.LocalFileLoader.FileEntryFactory;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class LocalMusicEntryFactory extends OneShotResult implements FileEntryFactory {
    @Override
    public void addEntries(List<FileEntry> result, File realDir) {
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(realDir, "realDir");
        FileHelpers.loadAudioMetadata(result, realDir.getPath());
    }

    @Override
    public FileListEntry createEntry(DirFragment dir, File e) {
        Intrinsics.checkNotNullParameter(dir, "dir");
        Intrinsics.checkNotNullParameter(e, "");
        LibraryLocalMusicEntry entry = new LibraryLocalMusicEntry(e);
        Bundle xargs = entry.getExtras();
        // Merging the fragment's arguments into the entry's own extras gives each entry the
        // browsing context. Bundle.putAll overwrites, so a key present in both takes the
        // fragment's value.
        xargs.putAll(dir.getArgumentsOrEmpty());
        entry.xargs = xargs;
        return entry;
    }
}
