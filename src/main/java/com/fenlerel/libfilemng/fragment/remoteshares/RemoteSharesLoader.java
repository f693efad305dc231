/*
 * Lists the items directly inside the platform's remote shares folder as file entries and returns
 * them as a list result; when remote shares are not supported or the folder cannot be listed, the
 * result is empty.
 */
package com.fenlerel.libfilemng.fragment.remoteshares;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.office.filesList.IListEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class RemoteSharesLoader extends ListEntryLoader
{
    @Override
    protected ListResult<IListEntry> loadData2()
    {
        ArrayList<IListEntry> entries = new ArrayList<IListEntry>();
        addRemoteShareFiles(entries);
        return new ListResult<IListEntry>(entries);
    }

    private static void addRemoteShareFiles(List<IListEntry> to)
    {
        if(VersionCompatibilityUtils.isRemoteSharesSupported())
        {
            String homeFolder = VersionCompatibilityUtils.get().getRemoteSharesPath();

            File folder = new File(homeFolder);
            File[] files = folder.listFiles();

            // File.listFiles returns null when the path is not a directory or cannot be read, so
            // this check leaves the list empty instead of throwing.
            if(files != null)
            {
                for(int i = 0; i < files.length; ++i)
                {
                    to.add(new FileListEntry(files[i], (byte) 0));
                }
            }
        }
    }
}
