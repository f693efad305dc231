/*
 * A local file in the recents list that carries the time it was recorded and the uri it was
 * recorded under. Its display name becomes the internal storage label when that uri's path is both
 * internal storage and a known volume.
 */
package com.fenlerel.libfilemng.fragment.recent;

import android.net.Uri;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.FileListEntry;

import app.core2.BaseApplication;
import app.storage.volumes.StorageVolumeManager;

import java.io.File;

public final class RecentLocalFileEntry extends FileListEntry
{
    public final long timestamp;
    public final Uri uri;
    
    @Override public String getDisplayName2()
    {
        // Both checks read the stored uri's path, not the File's.
        if (StorageVolumeManager.isInternalStorage(uri.getPath())
            && StorageVolumeManager.isKnownVolume(uri.getPath())) {
            return BaseApplication.get().getString(R.string.internal_storage);
        }
        return super.getDisplayName2();
    }
    
    @Override public long getTimestamp()
    {
        // Returns the value given to the constructor.
        return timestamp;
    }
    
    public RecentLocalFileEntry(File file, long timestamp, Uri uri)
    {
        super(file);
        this.timestamp = timestamp;
        this.uri = uri;
    }
}
