/*
 * Keeps a file-browser clipboard in a private SharedPreferences file so that it outlives any
 * instance. An instance is filled through its public fields and written with save(), which wipes
 * the file first; the static readers query the file directly. Uris are stored under the keys "0",
 * "1", ... by list position, next to "cut" and "base_uri", and the presence of key "0" marks the
 * clipboard as non-empty.
 */
package com.fenlerel.office;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.core2.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FileClipboard 
{
	public boolean cut;
	public List<Uri> uris;
	public Uri baseUri;

	private final static String FILE_CLIPBOARD_SHARED_PREF = "fileBroserClipboard";

	final public static void clear()
	{
		// A new instance has null uris and cut false, so saving it leaves only cut=false in the
		// file, and hasUris then returns false.
		final FileClipboard data = new FileClipboard();
		data.save();
	}
	final public static ArrayList<Uri> getUris()
	{
		final ArrayList<Uri> res = new ArrayList<Uri>();

		final SharedPreferences pref = BaseApplication.get().getSharedPreferences(FILE_CLIPBOARD_SHARED_PREF, Context.MODE_PRIVATE);

		final Map<String,?> keys = pref.getAll();

		for(Map.Entry<String,?> entry : keys.entrySet())
		{
			final String key = entry.getKey();
			final Object value = entry.getValue();

			// Every String value except base_uri is read as a Uri; "cut" is a boolean, so the
			// instanceof check skips it.
			if(!key.equals("base_uri") && value instanceof String)
				res.add(Uri.parse( (String) value));
		}

		return res;
	}
	final public static boolean hasUris()
	{
		final SharedPreferences pref = BaseApplication.get().getSharedPreferences(FILE_CLIPBOARD_SHARED_PREF, Context.MODE_PRIVATE);
		// Checks only key "0", which save writes for the first Uri; an empty or null list writes
		// no Uri keys, so this returns false.
		return pref.contains("0");
	}
	final public static boolean isCut()
	{
		final SharedPreferences pref = BaseApplication.get().getSharedPreferences(FILE_CLIPBOARD_SHARED_PREF, Context.MODE_PRIVATE);
		return pref.getBoolean("cut", false);
	}
	final public static Uri getBaseUri()
	{
		final SharedPreferences pref = BaseApplication.get().getSharedPreferences(FILE_CLIPBOARD_SHARED_PREF, Context.MODE_PRIVATE);

		// The base Uri is returned only while at least one Uri is stored.
		if(pref.contains("0"))
		{
			final String uriStr = pref.getString("base_uri",null);
			if (uriStr != null)
				return Uri.parse(uriStr);
		}

		return null;
	}

	public final void save()
	{
		final SharedPreferences pref = BaseApplication.get().getSharedPreferences(FILE_CLIPBOARD_SHARED_PREF, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		// Clearing first removes keys from a longer earlier list. Example: after a three-Uri save,
		// saving one Uri would otherwise leave keys "1" and "2" behind for getUris to return.
		editor.clear();

		editor.putBoolean("cut", this.cut);
		if(this.uris != null)
		{
			// When uris is non-null, baseUri must be set too, because toString is called on it.
			editor.putString("base_uri", this.baseUri.toString());
			for(int pos=0; pos<this.uris.size(); pos++)
			{
				final Uri uri = this.uris.get(pos);
				// Example: the second Uri in the list is stored under key "1".
				editor.putString( String.valueOf(pos), uri.toString());
			}
		}

		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}
}
