/*
 * Lists the folder of a RAR archive that a uri points into, first turning content and other uris
 * into forms RarArchive.findArchive accepts, and keeps the found archive in a field for later
 * loads.
 */
package app.archive.rar;

import android.net.Uri;

import com.fenlerel.android.ui.Debug;

import app.backup.FileOps;
import app.cache.rar.RarCache;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

import java.io.File;
import java.io.IOException;

public class RarLoader extends DirLoader {

    public RarArchive archive = null;

    public Uri uri;

    public RarLoader(Uri _uri) {
        uri = _uri;
    }

    @Override
    public LoadResult errorResult(Throwable exception) {
        LoadResult res = new LoadResult(exception);
        try {
            // The error result carries the entry of the archive's local copy when one can be got;
            // an IOException leaves folder unset and any other failure is reported.
            File archiveFile = RarCache.getInstance().get(uri);
            res.folder = FileOps.getEntry(Uri.fromFile(archiveFile.getAbsoluteFile()), null);
        }
        catch (IOException e) {
        }
        catch (Throwable e)
        {
            Debug.reportException(e);
        }
        return res;
    }

    @Override
    public LoadResult loadData2(DirState state) throws Throwable {

        if ("content".equals(uri.getScheme())) {
            Uri resolved = FileOps.resolveContentUri(uri, true);
            if (resolved != null && "file".equals(resolved.getScheme())) {
                uri = resolved;
            }
        }

        // rar: uris of folders inside an archive are found by findArchive as they are.
        if (!("content".equals(uri.getScheme()) || "file".equals(uri.getScheme()) || "rar".equals(uri.getScheme()))) {
            uri = FileOps.getOpenableUri(uri, null);
        }

        // When no path prefix is an archive, the local copy from RarCache is used and the lookup
        // is repeated with its file uri.
        if (archive == null) {
            archive = RarArchive.findArchive(uri);
            if (archive == null) {
                File f = RarCache.getInstance().get(uri);
                uri = Uri.fromFile(f);
                archive = RarArchive.findArchive(uri);
                Debug.check(!(archive == null));
            }
        }

        return new LoadResult(archive.listEntries(uri));
    }
}
