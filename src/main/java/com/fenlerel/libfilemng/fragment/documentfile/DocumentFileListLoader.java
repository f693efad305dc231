/*
 * Loads the entries of one document-tree folder for the list. loadData2 asks
 * DocumentFileUtils.listFolderEntries for the folder at rootUri and wraps the returned array in a
 * ListResult as a fixed-size list.
 */
package com.fenlerel.libfilemng.fragment.documentfile;

import android.net.Uri;

import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.office.filesList.IListEntry;

import java.util.Arrays;

public final class DocumentFileListLoader extends ListEntryLoader
{
	private final Uri rootUri;

	public DocumentFileListLoader(Uri rootUri)
	{
		this.rootUri = rootUri;
	}

	@Override
	public ListResult<IListEntry> loadData2()
	{
		IListEntry[] entries = DocumentFileUtils.listFolderEntries(rootUri);
		return new ListResult<IListEntry>(Arrays.asList(entries));
	}
}
