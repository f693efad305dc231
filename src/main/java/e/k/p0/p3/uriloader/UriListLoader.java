/*
 * Loads a listing for any URI through FileOps.enumFolder and copies the returned array into a
 * mutable ArrayList. A null array becomes a null list in the LoadResult.
 */
package e.k.p0.p3.uriloader;

import android.net.Uri;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

import java.util.ArrayList;
import java.util.Arrays;

public class UriListLoader extends DirLoader {
    public final Uri uri;

    public UriListLoader(Uri uri) {
        this.uri = uri;
    }

    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {
        FileEntry[] entries = FileOps.enumFolder(this.uri, true, null);
        return new LoadResult(entries != null ? new ArrayList(Arrays.asList(entries)) : null);
    }
}
