/*
 * List entry for a folder, taking its id, type, name and modification time from the wrapped folder
 * object. It has no content stream and always reports itself as a directory.
 */
package com.fenlerel.boxnet;

import android.net.Uri;

import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.utils.ISO8601DateParser;
import com.fenlerel.office.onlineDocs.accounts.BoxNetAccountV2;

import java.io.InputStream;
import java.text.ParseException;

public class BoxNetFolderEntry extends BoxNetListEntry
{
	private BoxAndroidFolder _boxFolder;

	public BoxNetFolderEntry(BoxNetAccountV2 acc, Uri parentUri, BoxAndroidFolder boxFolder, boolean editable)
	{
		super(acc, parentUri, editable);
		_boxFolder = boxFolder;
	}

	@Override
	protected final String getItemId()
	{
		return _boxFolder.getId();		
	}

	@Override
	protected final String getItemType()
	{
		return _boxFolder.getType();		
	}

	/**
	 * A modification time that fails to parse yields 0 rather than an error.
	 */
	@Override
	public final long getTimestamp()
	{
		long time = 0;
		try
		{
			time = ISO8601DateParser.parse(_boxFolder.getModifiedAt()).getTime();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return time;
	}

	@Override
	public final String getName()
	{
		return _boxFolder.getName();
	}

	/**
	 * Folders have no content, so there is nothing to open.
	 */
	@Override
	public final InputStream getInputStream()
	{
		return null;
	}

	@Override
	public final boolean isEnabled()
	{
		return true;
	}

	@Override
	public final boolean isDirectory()
	{
		return true;
	}
}
