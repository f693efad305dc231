/*
 * Base content provider whose first instance in a process derives the authority from the package
 * name plus ".dataprovider". It also registers a static URI matcher that sorts URIs by path depth
 * and keeps it protected for subclasses. Every instance shares the authority, matcher and base
 * URI.
 */
package com.fenlerel.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

public abstract class AbstractDataProvider extends ContentProvider {
	protected static UriMatcher uriMatcher = null;
	protected static String providerName = "DataProviderBase";
	
	private static String authority = null;
	private static Uri baseUri = null;

	@Override
	public String getType(Uri uri) {
		// Every URI gets the same single-item MIME type, built from the authority that onCreate
		// sets.
		return "vnd.android.cursor.item/vnd." + authority + ".item";
	}

	@SuppressLint("NewApi")
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// The matcher and authority are static, so only the first instance to be created builds
		// them and later instances reuse them.
		if (uriMatcher == null) {
			Context context = getContext();
			authority = context.getPackageName() + ".dataprovider";
			
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			// Match codes follow path depth: three segments give 0x30000, two give 0x20000, one
			// gives 0x10000.
			uriMatcher.addURI(authority, "*/*/*", 0x30000);
			uriMatcher.addURI(authority, "*/*", 0x20000);
			uriMatcher.addURI(authority, "*/", 0x10000);
			
			baseUri = Uri.parse("content://" + authority);
		}
		
		return true;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
