package app.fc.base;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.files.Locations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the entries behind a search URI (deepsearch://folder, search://..., or any URI with a
 * "search" query): the searched folder's entries, narrowed to the given names when any are given.
 */
public final class SearchUtils {

    private SearchUtils() {
    }

    @Nullable
    @WorkerThread
    public static FileEntry[] getEntries(@NonNull Uri searchUri, @NonNull String... names) throws Throwable {
        Uri folder = UriOps.unwrapDeepSearchUri(Locations.removeQueryParams(searchUri, "search"));
        FileEntry[] all = UriOps.enumFolder(folder, false, null);
        if (all == null || names.length == 0) {
            return all;
        }
        List<String> wanted = Arrays.asList(names);
        List<FileEntry> found = new ArrayList<>();
        for (FileEntry e : all) {
            if (wanted.contains(e.getName())) {
                found.add(e);
            }
        }
        return found.toArray(new FileEntry[0]);
    }
}
