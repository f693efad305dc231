/*
 * Builds the WebDAV server list by taking every server of the plain or SSL WebDAV type from the
 * shared server store and wrapping each one in a server entry, in the order the store returns
 * them.
 */
package com.fenlerel.libfilemng.fragment.webdav;

import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.WebDavServer;
import com.fenlerel.libfilemng.entry.WebDavServerEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.ServerStore;
import com.fenlerel.office.filesList.IListEntry;

import java.util.ArrayList;
import java.util.List;

public final class WebDavServerLoader extends ListEntryLoader
{
    @Override
    protected final ListResult<IListEntry> loadData2()
    {

        List<IListEntry> entries = new ArrayList<>();
        for (WebDavServer s : ServerStore.getInstance().getServersByType
                (NetworkServer.Type.WEBDAV_PLAIN,
                 NetworkServer.Type.WEBDAV_SSL))
        {
            entries.add(new WebDavServerEntry(s));
        }

        // An empty store yields an empty result rather than an error.
        return new ListResult<>(entries);
    }
}
