/*
 * Lists the stored revisions of one file for a directory view. loadData2 checks the network and
 * the current login, then resolves the file uri to an entry. It pages through the service's
 * revision list and wraps each revision as a version entry, returning them in a single LoadResult.
 * The file uri is set at construction and is the only state kept between calls.
 */
package app.vault.versions;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;

import app.login.ResultHolder;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.login.LoginUtils;
import files.FileService;
import app.backup.FileOps;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Set;

public class DorleRiaVersionsLoader extends DirLoader
{
    public Uri fileUri;

    public DorleRiaVersionsLoader(Uri fileUri)
    {
        this.fileUri = fileUri;
    }

    @Nullable
    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {
        // A missing network is reported as an exception, while a missing login just below yields a
        // null result instead.
        if (!NetworkUtils.isStrictNetworkAvailable())
            throw new NetworkNotAvailableException();

        final FileService fileService = LoginUtils.getCurrentLogin();
        if (fileService == null)
            return null;

        // No cursor and a page size of 100, so the first request starts at the beginning; the same
        // options object carries each returned cursor into the next request.
        final ListOptions options = new ListOptions(null, 100);
        final ArrayList<FileEntry> items = new ArrayList<>();
        FileEntry sourceEntry = FileOps.createEntry(fileUri, null);
        String fileName = FileOps.getFileName(fileUri);

        // An unresolvable uri is reported with the file's name rather than the uri.
        if (sourceEntry == null)
            throw new FileNotFoundException(fileName);

        // revisions come in pages; follow the cursor until the last page
        Pager<Revision> pager;
        do {
            ResultHolder<Pager<Revision>> call = fileService.listRevisions(sourceEntry.getFileId(), options);
            pager = call.execute();
            for (Revision rev : pager.getItems()) {
                try {
                    // A failed conversion of any revision aborts the whole load, so no partial
                    // list is returned.
                    items.add((FileEntry) FileOps.accountBridge.createDorleRiaVersionEntry(sourceEntry, rev));
                } catch (Exception e) {
                    throw e;
                }
            }
            // The loop ends only when the service returns a null cursor; every non-null cursor
            // triggers another request.
            options.setCursor(pager.getCursor());
        } while (options.getCursor() != null);

        return new LoadResult(items);
    }

    @Nullable
    @Override
    public Set<Uri> getBookmarkUris() {
        // A versions listing has no bookmarked uris.
        return null;
    }
}
