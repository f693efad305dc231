/*
 * Lists the FTP and FTPS servers held by ServerStore as FtpEntry items. loadData2 only wraps the
 * result of getServerEntries in a ListResult, so other code can also call the static method to get
 * the same list without a loader.
 */
package com.fenlerel.libfilemng.fragment.ftp;

import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.entry.FtpEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.ServerStore;
import com.fenlerel.networking.R;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.settings.flags.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader that retrieves the list of FTP servers
 */
public final class FtpServerLoader extends ListEntryLoader
{
    /**
     * Returns an empty list when no servers of either type are stored.
     */
    public static List<IListEntry> getServerEntries()
    {
        List<IListEntry> ftpServerEntryList = new ArrayList<IListEntry>();

        IListEntry entry;

        for (FtpServer ftpServer : ServerStore.getInstance().getServersByType(NetworkServer.Type.FTP, NetworkServer.Type.FTPS))
        {
            // The icon depends on the feature flag: ic_ftp when the flag is false,
            // folder_ftp_thumb otherwise.
            if (!FeatureFlags.isNotFilemanPackageFlag())
                entry = new FtpEntry(ftpServer, R.drawable.ic_ftp);
            else
                entry = new FtpEntry(ftpServer, R.drawable.folder_ftp_thumb);


            ftpServerEntryList.add(entry);
        }
        return ftpServerEntryList;
    }

    @Override
    public final ListResult<IListEntry> loadData2()
    {
        return new ListResult<IListEntry>(getServerEntries());
    }
}
