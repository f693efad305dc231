/*
 * Shows the contents of one folder on a WebDAV server as a directory fragment. The loader from
 * createLoader lists the folder at the current URI, and getPathItems builds the breadcrumbs from
 * that same URI. Folder creation runs the network call on a background thread and then reloads the
 * list.
 */
package com.fenlerel.libfilemng.fragment.webdav;

import android.os.Bundle;
import androidx.loader.content.Loader;

import com.fenlerel.libfilemng.fragment.DirFragment;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.networking.WebDavImpl;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;

import java.util.List;

public class WebDavDirFragment
		extends DirFragment
{
	@Override
	protected final void openEntry(IListEntry entry, Bundle args)
	{
		AnalyticsTracker.trackEvent("FB", "opened_from", "WebDAV");
		super.openEntry(entry, args);
	}

	@Override
	protected final void navigateToEntry(IListEntry entry)
	{
		super.navigateToEntry(entry);
	}

	@Override
	public final boolean isNameAvailable(final String name) {
		// A name is available only when getUriFromPath finds no existing entry for it in the
		// current folder.
		return !(getUriFromPath(name) != null);
	}

	@Override
	protected final void createFolder(final String name) {
		// The WebDAV request runs off the calling thread, and refresh2 is called only after
		// createFolder returns, so the list reloads after the request.
		new Thread() {
			@Override
			public final void run() {
				WebDavImpl.INST.createFolder(getCurrentUri(), name, null);
				refresh2();
			}
		}.start();
	}

	@Override
	public final List<LocationInfo> getPathItems() {
		return WebDavImpl.INST.getLocationInfo(getCurrentUri());
	}

	@Override
	protected final Loader<ListResult<IListEntry>> createLoader()
	{
		return new WebDavFolderLoader(getCurrentUri());
	}
}
