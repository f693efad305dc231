/*
 * Loads the entries of one WebDAV folder by looking up the server that owns the folder URI in the
 * server store and passing both to the WebDAV folder enumeration.
 */
package com.fenlerel.libfilemng.fragment.webdav;

import android.net.Uri;

import com.fenlerel.libfilemng.WebDavServer;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.ServerStore;
import com.fenlerel.networking.WebDavImpl;
import com.fenlerel.office.filesList.IListEntry;

import java.io.IOException;

final class WebDavFolderLoader extends ListEntryLoader
{
	private final Uri folderUri;
	private WebDavServer server;

	public WebDavFolderLoader(Uri folderUri)
	{
		this.folderUri = folderUri;
		this.server = (WebDavServer)ServerStore.getInstance().findServer
                (folderUri);
	}

	@Override
	protected final ListResult<IListEntry> loadData2() throws IOException
	{
		// The constructor's lookup may have given null, so it is retried on each load until a
		// server is found. If none is found, null is still passed on to enumFolder.
		if (server == null)
			server = (WebDavServer)ServerStore.getInstance().findServer
                    (folderUri);

		return new ListResult<IListEntry>(WebDavImpl.INST.enumFolder
                (folderUri, server));
	}
}
