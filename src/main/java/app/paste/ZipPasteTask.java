/*
 * Pastes the contents of a source folder rather than a preset selection. The constructor passes an
 * empty, mutable item list. pasteAll fills that list from a recursive listing of the source and
 * then runs the normal paste. A ZipException during listing shows a toast and skips the paste;
 * other failures propagate.
 */
package app.paste;

import android.net.Uri;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PasteArgs;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.core2.BaseApplication;

import java.util.ArrayList;
import java.util.zip.ZipException;

public class ZipPasteTask extends PasteTask {

    public ZipPasteTask(Uri sourceFolder, Uri targetFolder) {
        super(new PasteArgs(sourceFolder, new ArrayList(), false, targetFolder, false, false, null, 0, null, null));
    }

    @Override
    public void pasteAll() throws Throwable {
        try {
            FileEntry[] files = FileOps.enumFolder(pasteState.source, true, null);
            for (FileEntry f : files) {
                // Items are appended on every call, so the list must start empty for each run.
                pasteState.items.add(f.getUri());
            }
        } catch (ZipException ze) {
            BaseApplication.showLongToast(R.string.unsupported_zip_archive);
            return;
        }
        super.pasteAll();
    }
}
