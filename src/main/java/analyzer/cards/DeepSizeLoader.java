/*
 * Lists the children of a directory, giving each child a total size taken from the MediaStore
 * instead of a walk of the disk. loadFiles calls scanDir, which adds each media file's size to its
 * folder and every ancestor folder below the loader's root. Each visible child then looks up its
 * own path in that map. Dot-files are either dropped and counted, or listed when showHidden2 is
 * set. A HiddenFilesEntry reports the count when an upgrade is available.
 */
package analyzer.cards;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenlerel.analyzer2.LargestFoldersFragment;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.DeepSizeFileListEntry;
import com.fenlerel.libfilemng.entry.HiddenFilesEntry;

import app.overlay.api.OverlayConfig;
import app.backup.FileOps;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.main.filemng.fragment.local.LocalFileLoader;
import norvetro.FcExtensions;
import app.files.misc.FileFilters;
import app.accounts.files.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepSizeLoader extends LocalFileLoader {

    public final File root;
    public final Runnable hiddenFilesAction;

    /**
     * The runnable is built once per loader and reused by every HiddenFilesEntry that loadFiles
     * creates.
     */
    public DeepSizeLoader(File root, LargestFoldersFragment f) {
        super(root, f);
        this.root = root;
        hiddenFilesAction = new ShowHiddenFilesRunnable(f);
    }

    @Override
    public DirState createState() {
        // Returns DeepSizeParams so that the cast at the start of loadFiles holds.
        return new DeepSizeParams();
    }

    @Override
    public LoadResult loadFiles(DirState h, File dir) throws Throwable {
        DeepSizeParams params = (DeepSizeParams) h;
        File[] files = dir.listFiles();
        // A null listing (unreadable or not a directory) and an empty one both yield a result with
        // a null list.
        if (files != null && files.length > 0) {
            List<FileEntry> ret = new ArrayList<>(files.length);

            // The scan covers everything under the loader's root rather than just dir. Nodes exist
            // only for folders that contain media files, so any child with no node gets 0.
            Map<String, DirSizeNode> nodes = scanDir(root, dir.getPath());

            // The volume's total capacity is passed to every entry along with that entry's own
            // size.
            long storageSize = FileOps.getStorageSpace(Uri.fromFile(dir)).total;
            int hiddenCount = 0;

            for (File f : files) {
                if (!FileFilters.isVisibleFile(f)) {
                    // Invisible names that do not start with a dot, or that match isNorveTro, are
                    // dropped without being counted. Other dot-files are counted as hidden unless
                    // showHidden2 is set.
                    if (!f.getName().startsWith(".") || FcExtensions.isNorveTro(f.getName())) {
                        continue;
                    }

                    if (!params.showHidden2) {
                        hiddenCount++;
                        continue;
                    }
                }
                DirSizeNode node = nodes.get(f.getPath());
                long size = node != null ? node.size : 0;
                ret.add(new DeepSizeFileListEntry(f, size, storageSize));
            }

            // The hidden-files entry is appended only when something was hidden and an upgrade is
            // available.
            if ((hiddenCount > 0) && OverlayConfig.isUpgradeAvailable())
                ret.add(new HiddenFilesEntry(hiddenCount, hiddenFilesAction));

            return new LoadResult(ret);
        }
        return new LoadResult((List<FileEntry>) null);
    }

    // Sums the sizes of the media store files below root into their parent folders
    private Map<String, DirSizeNode> scanDir(File root, String path) {
        // Root must not end with "/", because the query appends "/%" and getOrCreateNode compares
        // paths against root.getPath() exactly.
        Debug.assrt(!root.getPath().endsWith("/"));
        Map<String, DirSizeNode> ret = new HashMap<>();
        Cursor cursor = null;
        try {
            // LIKE matches every media row whose path lies under root; the backslash ESCAPE makes
            // '%' and '_' in the escaped root match literally.
            cursor = FileOps.queryMediaFiles(null, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE},
                    MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'", null, new String[]{LargestFilesLoader.escapeLike(root.getPath()) + "/%"});
            int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int sizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            while (cursor.moveToNext()) {
                String fn = cursor.getString(dataCol);
                long size = cursor.getLong(sizeCol);
                // A trailing slash is trimmed so that lastIndexOf('/') below finds the parent
                // folder.
                if (fn.endsWith("/"))
                    fn = fn.substring(0, fn.length() - 1);
                File f = new File(fn);
                // Rows that are directories are skipped so their sizes are not added on top of the
                // files inside them.
                if (f.isDirectory())
                    continue;
                // For example, with root /sdcard, the file /sdcard/DCIM/Cam/a.jpg (size 100) gives
                // the folder /sdcard/DCIM/Cam. Cam and DCIM then each gain 100, and the loop stops
                // at root, which has no node.
                int ix = fn.lastIndexOf('/');
                fn = fn.substring(0, ix);

                for (DirSizeNode node = DirSizeNode.getOrCreateNode(ret, root, fn);
                        node != null;
                        node = node.parent) {
                    node.size += size;
                }
            }
        } catch (Throwable e) {
            // Any failure is logged and the sizes gathered so far are returned.
            Debug.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    /**
     * When true, dot-files are listed instead of being counted into the hidden-files entry.
     */
    public static class DeepSizeParams extends DirState {
        public boolean showHidden2;
    }

}
