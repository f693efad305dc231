/*
 * Source of file entries that can be reset and then listed off the main thread.
 */
package app.filesource;

import androidx.annotation.WorkerThread;

import app.accounts.files.FileEntry;

import java.util.List;

public interface FileLister {
    void reset();

    @WorkerThread
    List<FileEntry> listFiles();
}
