/*
 * Loads the trash listing for the directory view. Each load creates a new TrashManager, lists all
 * trash entries and returns them as plain file entries in a LoadResult. dirState is not read.
 */
package trash.actions;

import com.fenlerel.libfilemng.entry.TrashFileEntry;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import e.k.p0.trash.TrashManager;

import java.util.ArrayList;

public class TrashItemsLoader extends DirLoader {

    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {
        TrashManager manager = new TrashManager();
        TrashFileEntry[] trashFileEntries = manager.listTrashFiles(null);
        // The list is sized to the entry count, so copying into it needs no growth.
        ArrayList<FileEntry> resultList = new ArrayList<>(trashFileEntries.length);
        for (FileEntry fileEntry : trashFileEntries) {
            resultList.add(fileEntry);
        }
        return new LoadResult(resultList);
    }
}
