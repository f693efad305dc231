/*
 * Builds a flat listing of a single directory. When
 * VersionCompatibilityUtils.hasRemovableStorage() reports true, it takes the path string returned
 * by getAppName(), lists that directory's children, and wraps each child in a FileListEntry with
 * true as the second argument. Otherwise the result holds an empty list.
 */
package e.k.p0.p3.root;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.entry.FileListEntry;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalRootLoader extends DirLoader {
  @Override
  public LoadResult loadData2(DirState dirState) throws Throwable {

    final List<FileEntry> entries = new ArrayList<>();

    if (VersionCompatibilityUtils.hasRemovableStorage()) {
      String name = VersionCompatibilityUtils.getInstance().getAppName();
      File file = new File(name);
      File[] files = file.listFiles();
      // File.listFiles returns null when the path is not a directory or cannot be read, so that
      // case also yields an empty result instead of failing.
      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          entries.add(new FileListEntry(files[i], true));
        }
      }
    }

    return new LoadResult(entries);
  }
}
