/*
 * Moves files into a trash folder for each storage root and back again, keeping one database row
 * for each trashed file. moveToTrash finds the file's root and looks up or creates that root's
 * folder row, caching the id in folderIds. It then creates the folder and a .nomedia file, inserts
 * an entry row, and moves the file under the name trash_<id>. listTrashFiles rebuilds
 * TrashFileEntry objects from the rows and drops rows whose files are gone, and emptyTrash deletes
 * the listed files and rows. restoreFromTrash gets original locations through getOriginalLocations
 * and moves each file back through restoreEntries, pairing entries and paths by index.
 */
package e.k.p0.trash;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import app.core2.BaseApplication;
import app.backup.UriOps;
import e.k.deletion.DeleteTask;
import app.prinevan.FileHelpers;
import app.accounts.files.FileEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrashManager implements DeleteTask.DeleteFactory.DeleteAction {
    public final TrashDatabase db = new TrashDatabase();

    // trash folder ids by storage root path
    public final Map<String, Long> folderIds = new HashMap<>();

    public static final int NONE = 0;

    /**
     * Below API level 30 this is a plain rename. From 30 up it is a recursive copy through UriOps,
     * which deletes each source once copied; its false result and an IOException are reported as
     * false.
     */
    public static boolean moveFile(File from, File to) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            return from.renameTo(to);
        } else {
            try {
                return UriOps.copyFileRecursive(from, to);
            } catch (IOException e) {
                return false;
            }
        }
    }

    @Override
    public boolean moveToTrash(FileEntry fileEntry) throws IOException {
        if (!(fileEntry instanceof FileListEntry))
            throw new IllegalArgumentException();
        String rootPath = null;
        String filePath = UriOps.getFilePath(fileEntry.getUri());
        FileEntry[] fs = FileHelpers.getStorageRoots();
        // The root is the first getStorageRoots() entry whose path prefixes the file, so array order
        // decides between nested roots. With no match, rootPath stays null.
        for (FileEntry folder : fs) {
            String folderPath = UriOps.getEntryPath(folder);
            if (filePath.startsWith(folderPath)) {
                rootPath = folderPath;
                break;
            }
        }
        // Looks up the folder id in three steps: the folderIds cache, then findFolderId, then
        // inserting a new folder row.
        Long folderId = folderIds.get(rootPath);
        if (folderId == null) {
            folderId = db.findFolderId(rootPath);
            if (folderId == -1L) {
                // A new trash folder goes under the app's external files directory, or under the
                // internal files directory when there is no external one.
                File filesDirectory = BaseApplication.get().getExternalFilesDir(null);
                if (filesDirectory == null)
                    filesDirectory = BaseApplication.get().getFilesDir();
                String filesPath = filesDirectory.getAbsolutePath();
                String relativeFilesPath = null;
                // Prefers the file's own root for the relative path, otherwise the first storage
                // root that prefixes filesPath, for example root /storage/emulated/0 and files dir
                // /storage/emulated/0/Android/data/x/files give /Android/data/x/files.
                if (filesPath.startsWith(rootPath)) {
                    relativeFilesPath = filesPath.substring(rootPath.length());
                } else {
                    for (FileEntry folder : fs) {
                        String folderPath = UriOps.getEntryPath(folder);
                        if (filesPath.startsWith(folderPath)) {
                            relativeFilesPath = filesPath.substring(folderPath.length());
                            break;
                        }
                    }
                }
                // appendEncodedPath adds ".trashBin" as a new segment, so the example above
                // becomes /Android/data/x/files/.trashBin.
                Uri relativeTrashPath = new Uri.Builder().path(relativeFilesPath).appendEncodedPath(".trashBin").build();
                ContentValues folderValues = new ContentValues(2);
                folderValues.put(TrashDatabase.FOLDERS_ROOT_PATH, rootPath);
                folderValues.put(TrashDatabase.FOLDERS_RELATIVE_PATH, relativeTrashPath.toString());
                // insertOrThrow returns the new _id and throws SQLException if the insert fails,
                // for example on a UNIQUE conflict over root_path.
                folderId = db.helper.getWritableDatabase().insertOrThrow(TrashDatabase.TABLE_FOLDERS, null, folderValues);
            }
            folderIds.put(rootPath, folderId);
        }
        //check trash path
        File trashPath = null;
        String trashFolderPath;
        // Reads the folder row again, even on a cache hit, and joins root_path and relative_path
        // into the trash folder's absolute path.
        Cursor folderCur = db.query2(TrashDatabase.TABLE_FOLDERS,
                new String[]{TrashDatabase.FOLDERS_ROOT_PATH, TrashDatabase.FOLDERS_RELATIVE_PATH},
                TrashDatabase.FOLDERS_ID + " = ? ", new String[]{String.valueOf(folderId)}, null, null, null);
        try {
            trashFolderPath = folderCur.moveToFirst()
                    ? new Uri.Builder().path(folderCur.getString(0)).appendEncodedPath(folderCur.getString(1)).build().toString()
                    : null;
        } finally {
            folderCur.close();
        }
        trashPath = new File(trashFolderPath);
        if (!trashPath.exists()) {
            // mkdirs also creates any missing parent directories of the trash folder.
            trashPath.mkdirs();
        }
        // A .nomedia file marks the folder so Android's media scanner skips its contents.
        File nomedia = new File(trashPath, ".nomedia");
        if (!nomedia.exists())
            nomedia.createNewFile();


        //move file to trash
        File fromFile = ((FileListEntry) fileEntry)._file;
        // The entry row is inserted before the move because its _id becomes part of the file name
        // in the trash.
        ContentValues entryValues = new ContentValues(3);
        entryValues.put(TrashDatabase.ENTRIES_ORIGINAL_NAME, fileEntry.getParentId());
        entryValues.put(TrashDatabase.ENTRIES_ORIGINAL_LOCATION, UriOps.getFilePath(fileEntry.getUri()));
        entryValues.put(TrashDatabase.ENTRIES_TRASH_FOLDER_ID, folderId);
        long entryId = db.helper.getWritableDatabase().insertOrThrow(TrashDatabase.TABLE_ENTRIES, null, entryValues);
        // The file name is "trash_" plus the entry id, with getTag2() appended after a dot when it
        // is non-empty, for example id 42 and "pdf" give trash_42.pdf, and id 42 with no value
        // gives trash_42.
        String extension = fileEntry.getTag2();
        StringBuilder newName = new StringBuilder();
        newName.append("trash_" + entryId);
        if (null != extension && extension.length() > 0)
            newName.append("." + extension);
        ContentValues nameValues = new ContentValues(1);
        nameValues.put(TrashDatabase.ENTRIES_NAME_IN_TRASH, newName.toString());
        // Stores the chosen name so listTrashFiles can find the file from the row alone.
        db.helper.getWritableDatabase().update(TrashDatabase.TABLE_ENTRIES, nameValues,
                TrashDatabase.ENTRIES_ID + " = ? ", new String[]{String.valueOf(entryId)});
        File toFile = new File(trashPath, newName.toString());
        // On failure the new entry row is deleted before IOException is thrown, so a failed move
        // leaves no row behind. On success the old path is handed to UriOps.scanFileAsync.
        boolean rc = moveFile(fromFile, toFile);
        if (rc) {
            UriOps.scanFileAsync(fromFile);
        } else {
            db.deleteById(entryId);
            throw new IOException("Could not move " + fromFile + " to trash");
        }
        return rc;
    }

    @Override
    public void deleteEntry(FileEntry fileEntry) {
        if (!(fileEntry instanceof TrashFileEntry))
            throw new IllegalArgumentException();
        TrashFileEntry trashFileEntry = (TrashFileEntry) fileEntry;
        db.deleteById(trashFileEntry.getIdInTrash());
    }

    public void emptyTrash(Progress progress) throws CanceledException {
        // Works from listTrashFiles(null), so it covers only entries under current storage roots
        // whose files exist and pass that method's isEmpty2/isPinned filter.
        TrashFileEntry[] trashFiles = listTrashFiles(null);
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < trashFiles.length; i++) {
            File file = trashFiles[i]._file;
            ids.add(trashFiles[i].getIdInTrash());
            if (file.exists()) {
                // Each existing file is renamed to its name plus the current millisecond time and
                // that renamed file is deleted; if the rename fails, the file is deleted under its
                // own name.
                File tmpFile = new File(file.getParentFile(), file.getName() + System.currentTimeMillis());
                boolean ok = file.renameTo(tmpFile);
                if (ok) {
                    tmpFile.delete();
                } else {
                    file.delete();
                }
            }
        }
        // Skips the delete when the list is empty, which keeps buildWhereIn away from length 0.
        // Otherwise it removes every listed row in one statement, for example 3 ids give "_id in
        // (?, ?, ?) ". Rows are removed whether or not the files could be deleted.
        if (!ids.isEmpty()) {
            String[] args = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                args[i] = String.valueOf(ids.get(i));
            }
            db.helper.getWritableDatabase().delete(TrashDatabase.TABLE_ENTRIES, db.buildWhereIn(ids.size()), args);
        }
    }

    public final TrashFileEntry[] listTrashFiles(List<String> originalLocations) {
        // A null originalLocations means "don't collect"; otherwise the list is cleared and filled
        // in step with the returned array, so both share indexes.
        final boolean retrieveOriginalLocations = null != originalLocations;
        ArrayList<String> trashPaths = new ArrayList<>();
        Cursor folderCur = db.query2(TrashDatabase.TABLE_FOLDERS,
                new String[]{TrashDatabase.FOLDERS_ROOT_PATH, TrashDatabase.FOLDERS_RELATIVE_PATH},
                null, null, null, null, null);
        try {
            while (folderCur.moveToNext()) {
                trashPaths.add(new Uri.Builder().path(folderCur.getString(0)).appendEncodedPath(folderCur.getString(1)).build().toString());
            }
        } finally {
            folderCur.close();
        }
        String[] paths = trashPaths.toArray(new String[trashPaths.size()]);
        // Maps folder id to trash path only for trash folders under a current getStorageRoots() root.
        // Entries of other folders are skipped but kept in the database.
        HashMap<Long, String> pathsInFsToDB = new HashMap<Long, String>(paths.length);
        FileEntry[] archiveFolders = FileHelpers.getStorageRoots();
        for (FileEntry f : archiveFolders) {
            String rootPath = UriOps.getEntryPath(f);
            for (String path : paths) {
                if (path.startsWith(rootPath))
                    pathsInFsToDB.put(db.findFolderId(rootPath), path);
            }
        }
        ArrayList<TrashFileEntry> rc = new ArrayList<>();
        if (retrieveOriginalLocations) {
            originalLocations.clear();
        }
        // Walks every entry row; an entry is kept only when its trash_folder_id is in
        // pathsInFsToDB.
        Cursor cur = db.query2(TrashDatabase.TABLE_ENTRIES, null, null, null, null, null, null);
        try {
            final int indexOfId = cur.getColumnIndex(TrashDatabase.ENTRIES_ID);
            final int indexOfOriginalName = cur.getColumnIndex(TrashDatabase.ENTRIES_ORIGINAL_NAME);
            final int indexOfOriginalLocation = cur.getColumnIndex(TrashDatabase.ENTRIES_ORIGINAL_LOCATION);
            final int indexOfTrashFolderId = cur.getColumnIndex(TrashDatabase.ENTRIES_TRASH_FOLDER_ID);
            String originalLocation = null;
            while (cur.moveToNext()) {
                long trashFolderId = cur.getLong(indexOfTrashFolderId);
                if (pathsInFsToDB.containsKey(trashFolderId)) {
                    long id = cur.getLong(indexOfId);
                    String originalName = cur.getString(indexOfOriginalName);
                    if (retrieveOriginalLocations) {
                        originalLocation = cur.getString(indexOfOriginalLocation);
                    }
                    Uri.Builder builder = new Uri.Builder().path(pathsInFsToDB.get(trashFolderId));

                    String nameInTrash;
                    // name_in_trash is queried again for each row by its id.
                    Cursor nameCur = db.query2(TrashDatabase.TABLE_ENTRIES,
                            new String[]{TrashDatabase.ENTRIES_NAME_IN_TRASH},
                            TrashDatabase.ENTRIES_ID + " = ? ", new String[]{String.valueOf(id)}, null, null, null);
                    try {
                        nameInTrash = nameCur.moveToFirst() ? nameCur.getString(0) : null;
                    } finally {
                        nameCur.close();
                    }
                    String path = builder.appendEncodedPath(nameInTrash).build().toString();
                    File file = new File(path);
                    // An entry whose file no longer exists has its row deleted, so listing also
                    // prunes the database.
                    if (!file.exists()) {
                        db.deleteById(id);
                        continue;
                    }
                    TrashFileEntry entry = new TrashFileEntry(file, originalName, id);
                    // Entries where isEmpty2() is true and isPinned() is false are left out of the
                    // result but keep their rows.
                    if (entry.isEmpty2() && !entry.isPinned())
                        continue;

                    rc.add(new TrashFileEntry(file, originalName, id));
                    if (retrieveOriginalLocations) {
                        originalLocations.add(originalLocation);
                    }
                }
            }
        } finally {
            cur.close();
        }
        return rc.toArray(new TrashFileEntry[rc.size()]);
    }

    public List<String> getOriginalLocations(List<TrashFileEntry> _filesToRestore) {
        // Sorts the caller's list in place by TrashFileEntry's natural order, and the query
        // returns locations ordered by ascending _id. Debug.check requires one location per entry.
        // An empty list reaches buildWhereIn(0), whose check requires a length of at least 1.
        Collections.sort(_filesToRestore);
        String[] idsToQuery = new String[_filesToRestore.size()];
        for (int i = 0; i < idsToQuery.length; i++)
            idsToQuery[i] = String.valueOf(_filesToRestore.get(i).getIdInTrash());
        Cursor cur = db.query2(TrashDatabase.TABLE_ENTRIES, new String[]{TrashDatabase.ENTRIES_ORIGINAL_LOCATION}, db.buildWhereIn(idsToQuery.length), idsToQuery, null, null, TrashDatabase.ENTRIES_ID + " ASC");
        ArrayList<String> originalsResult = new ArrayList<>(_filesToRestore.size());
        while (cur.moveToNext())
            originalsResult.add(cur.getString(0));
        cur.close();
        Debug.check(_filesToRestore.size() == originalsResult.size());
        return originalsResult;
    }

    public final int restoreEntries(TrashFileEntry[] fileEntriesRestore, List<String> originalPathes, Progress progress) throws FileAlreadyExistsException, CanceledException {
        // Pairs fileEntriesRestore[i] with originalPathes.get(i), and Debug.check requires both to
        // have the same length.
        final int restoreCNT = fileEntriesRestore.length, originalsCNT = originalPathes.size();
        Debug.check(restoreCNT == originalsCNT);
        int restored = 0;
        for (int i = 0; i < fileEntriesRestore.length; i++) {
            File file = fileEntriesRestore[i]._file;
            File originalTarget = new File(originalPathes.get(i));
            // The first target that already exists throws FileAlreadyExistsException carrying its
            // path. That stops the loop, but entries moved earlier stay restored and their rows
            // stay deleted.
            if (originalTarget.exists()) {
                FileAlreadyExistsException f = new FileAlreadyExistsException(originalTarget.isDirectory());
                f.setPath(originalTarget.getPath());
                throw f;
            }
            // Creates the missing parent directories of the original location before the move.
            originalTarget.getParentFile().mkdirs();
            // A failed move is not counted, and its row and file stay in the trash; the return
            // value counts only successful moves.
            boolean ok = moveFile(file, originalTarget);
            if (ok) {
                restored++;
                UriOps.scanFileAsync(originalTarget);
                db.deleteById(fileEntriesRestore[i].getIdInTrash());
            }
        }
        return restored;
    }

    public void restoreFromTrash(FileEntry[] _filesToRestore, Progress progress) throws FileAlreadyExistsException, CanceledException {
        // Items that are not TrashFileEntry are ignored.
        ArrayList<TrashFileEntry> fileEntriesRestore = new ArrayList<TrashFileEntry>(_filesToRestore.length);
        for (FileEntry fileEntry : _filesToRestore) {
            if (fileEntry instanceof TrashFileEntry)
                fileEntriesRestore.add((TrashFileEntry) fileEntry);
        }
        // getOriginalLocations sorts fileEntriesRestore in place, so the array built next is in
        // the same order it used.
        List<String> originalPathes = getOriginalLocations(fileEntriesRestore);
        restoreEntries(fileEntriesRestore.toArray(new TrashFileEntry[fileEntriesRestore.size()]), originalPathes, progress);
    }

    /**
     * Declares no methods; restoreFromTrash, restoreEntries and emptyTrash accept it without
     * calling it.
     */
    public interface Progress {
    }


}
