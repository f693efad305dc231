/*
 * List entry for a single file in a folder listing. It reads the name, size, id and modification
 * time from the wrapped file object and goes through the account's client for downloads and
 * thumbnails. Any failure while downloading is rethrown unchecked, and thumbnail failures yield
 * null.
 */
package com.fenlerel.boxnet;

import android.graphics.Bitmap;
import android.net.Uri;

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxjavalibv2.utils.ISO8601DateParser;
import com.fenlerel.office.onlineDocs.accounts.BoxNetAccountV2;
import com.fenlerel.office.res.R;

import java.io.InputStream;
import java.text.ParseException;

public class BoxNetFileEntry extends BoxNetListEntry
{
	private BoxAndroidFile _boxFile;

	public BoxNetFileEntry(BoxNetAccountV2 acc, Uri parentUri, BoxAndroidFile boxFile, boolean editable)
	{
		super(acc, parentUri, editable);
		_boxFile = boxFile;
	}

	@Override
	protected final String getItemId()
	{
		return _boxFile.getId();		
	}

	@Override
	protected final String getItemType()
	{
		return _boxFile.getType();
	}

	/**
	 * An unparseable modification time gives 0.
	 */
	@Override
	public final long getTimestamp()
	{
		long time = 0;
		try {
			time = ISO8601DateParser.parse(_boxFile.getModifiedAt()).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	@Override
	public final String getName()
	{
		return _boxFile.getName();
	}

	/**
	 * Wraps every failure, including ACCOUNT_REFRESHED, in a RuntimeException. The caller must
	 * close the returned stream.
	 */
	@Override
	public final InputStream getInputStream()
	{
		try {
			return getClient().downloadFile2(_boxFile.getId());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final boolean isEnabled()
	{
		return true;
	}

	@Override
	public final boolean isDirectory()
	{
		return false;
	}

	@Override
	public final long getSize()
	{
		return _boxFile.getSize().longValue();		
	}
	
	@Override
	public final boolean isImage()
	{
		return getIcon() == R.drawable.image;
	}

	/**
	 * Picks the smallest supported square size that covers the larger requested side, capped at
	 * 256. For example, 40x20 gives 64, 100x50 gives 128 and 300x300 gives 256. Any error returns
	 * null.
	 */
	@Override
	public final Bitmap createThumbnail(int width, int height)
	{
		Bitmap bmp = null;
		try
		{
			// thumbnail sizes supported by Box
			final int k_boxThumbSz1 = 32;
			final int k_boxThumbSz2 = 64;
			final int k_boxThumbSz3 = 128;
			final int k_boxThumbSz4 = 256;
			
			int boxThumbSz;
			final int maxSz = Math.max(width, height);
			if (maxSz <= k_boxThumbSz1 || maxSz > k_boxThumbSz2)
			{
				if (maxSz <= k_boxThumbSz1)
					boxThumbSz = k_boxThumbSz1;
				else if (maxSz <= k_boxThumbSz3)
					boxThumbSz = k_boxThumbSz3;
				else
					boxThumbSz = k_boxThumbSz4;
			}
			else
				boxThumbSz = k_boxThumbSz2;
			bmp = _account.getClient().getThumbnail(
					_boxFile.getId(), boxThumbSz, boxThumbSz, boxThumbSz, boxThumbSz, getRevision());
		}
		catch (Throwable e)
		{
		}
		return bmp;
	}

	@Override
	public final String getFileId()
	{
		return _boxFile.getId();
	}
}
