/*
 * Wraps any URI as a content URI under this app's package name plus ".wrapper", with the whole
 * target URI as the first path segment and a hex counter as the second. Read calls unwrap that
 * first segment and pass the target to the app's ContentResolver, while write calls throw.
 */
package com.fenlerel.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.core2.BaseApplication;

import java.io.FileNotFoundException;

/**
 * Content provider that forwards all requests to the content URI stored
 * in the first path segment of the wrapped URI.
 */
public final class ForwardingProvider
	extends ContentProvider
{
	/**
	 * Synchronized so that concurrent wrap calls never get the same value. Numbering starts at 1
	 * in each process: the first call gives "1" and the 26th gives "1a".
	 */
	private static synchronized int nextId()
	{
		return ++counter;
	}

	private static int counter = 0;

	public static Uri wrap(Uri forwardTo)
	{
		Uri.Builder b = new Uri.Builder();

		b.scheme("content").authority(authority());
		// appendPath encodes the target's slashes and colons, so the whole target fits in one
		// segment and getPathSegments in unwrap decodes it back.
		b.appendPath(forwardTo.toString());
		b.appendPath(Integer.toHexString(nextId()));

		return b.build();
	}

	/**
	 * The URI must have at least one path segment, or get(0) throws; the counter segment is
	 * ignored here.
	 */
	private static Uri unwrap(Uri wrapped)
	{
		String forwardToUrl = wrapped.getPathSegments().get(0);
		return Uri.parse(forwardToUrl);
	}

	private static String authorityCache;

	/**
	 * Computed once per process on first use, which needs BaseApplication to be available.
	 */
	private static synchronized String authority()
	{
		if (authorityCache == null)
			authorityCache = BaseApplication.get().getPackageName() + ".wrapper";

		return authorityCache;
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public final String getType(Uri uri)
	{
		return getContext().getContentResolver().getType(unwrap(uri));
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean onCreate()
	{
		return true;
	}

	@Override
	public final ParcelFileDescriptor openFile(Uri uri, String mode)
		throws FileNotFoundException
	{
		// The mode is passed through unchanged, so the target provider decides what it allows, and
		// its FileNotFoundException reaches the caller.
		return getContext().getContentResolver().openFileDescriptor(unwrap(uri), mode);
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return getContext().getContentResolver().query(unwrap(uri), projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
