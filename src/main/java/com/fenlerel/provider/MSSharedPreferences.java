/*
 * Exposes this app's SharedPreferences read-only through content uris whose path holds a
 * preferences name and optionally a key, a type and a digest source. The UriMatcher is built once,
 * in the first onCreate, and query picks what to return by how many segments matched. Every
 * successful match yields a MatrixCursor: all entries, a presence flag, one typed value, or a
 * device id. Write operations change nothing and return 0 or null.
 */
package com.fenlerel.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;

import java.util.Map;
import java.util.Set;

public class MSSharedPreferences extends ContentProvider {

	/**
	 * Distinct codes for the four path shapes, from the name alone up to name, key, type and
	 * digest source.
	 */
	static final private int CFG = 0x10000;
	static final private int CFG_KEY = 0x20000;
	static final private int CFG_KEY_TYPE = 0x30000;
	static final private int CFG_KEY_TYPE_DIGEST_SRC = 0x40000;


	public MSSharedPreferences() {
	}

	public static String authority;
	public static UriMatcher matcher; 
	
	@Override
	public boolean onCreate() {
		// The static matcher and authority are filled only once, so later provider instances reuse
		// them.
		if (matcher == null) {
			String pn = BaseApplication.get().getPackageName();
			authority = pn + ".sharedpreferences";
			matcher = new UriMatcher(UriMatcher.NO_MATCH);
			matcher.addURI(authority, "*/*/*/*", CFG_KEY_TYPE_DIGEST_SRC);
			matcher.addURI(authority, "*/*/*", CFG_KEY_TYPE);
			matcher.addURI(authority, "*/*", CFG_KEY);
			matcher.addURI(authority, "*/", CFG);

			Uri.parse("content://" + authority);
		}

		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(
		Uri uri, 
		String[] projection, 
		String selection, 
		String[] selectionArgs, 
		String sortOrder
	) {
		Cursor result = null;

		int uid = matcher.match(uri);
		switch(uid) {
			case CFG: {
				String name = uri.getPathSegments().get(0);
				MatrixCursor cur = new  MatrixCursor(
					new String[] { "key", "value", "type" } 
				);
				result = cur;
				SharedPreferences p = 
					BaseApplication.get().getSharedPreferences(
						name, 
						Context.MODE_PRIVATE
					);
				if (p != null) {
					Map<String, ?> map = p.getAll();
					Set<?> ks = map.entrySet();
					for (Object ob:ks) {
						@SuppressWarnings("unchecked")
						Map.Entry<String, ?> entry = (Map.Entry<String, ?>)ob;
						// Each preference becomes one row of key, raw value and an empty type
						// string.
						cur.addRow(new Object[] { entry.getKey(), entry.getValue(), "" } );
					}
				}

				break;
			}

			case CFG_KEY: {
				String name = uri.getPathSegments().get(0);
				String key = uri.getPathSegments().get(1);
				MatrixCursor cur = new  MatrixCursor(
					new String[] { key } 
				);
				result = cur;
				SharedPreferences p = 
					BaseApplication.get().getSharedPreferences(name, Context.MODE_PRIVATE);
				if (p != null && p.contains(key)) {
					// The cursor's single column is named after the key, and it holds one row
					// containing 1 when the key exists, or no rows when it does not.
					cur.newRow().add(1);
				}

				break;
			}

			case CFG_KEY_TYPE: {
				String name = uri.getPathSegments().get(0);
				String key = uri.getPathSegments().get(1);
				String type = uri.getPathSegments().get(2);
				MatrixCursor cur = new  MatrixCursor(
					new String[] { key } 
				);
				result = cur;
				SharedPreferences p = 
					BaseApplication.get().getSharedPreferences(name, Context.MODE_PRIVATE);
				if (p != null && p.contains(key)) {
					Object data = null;
					try {
						// Booleans come back as 1 or 0. An unsupported type is logged and still
						// adds a row with a null value, while a read error returns the cursor with
						// no row.
						if ("string".equals(type))
							data = p.getString(key, null);
						else if ("boolean".equals(type))
							data = p.getBoolean(key, false) ? 1 : 0;
						else if ("long".equals(type))
							data = p.getLong(key, 0);
						else if ("integer".equals(type))
							data = p.getInt(key, 0);
						else if ("float".equals(type))
							data = p.getFloat(key, 0f);
						else
							Log.e("MSSharedPrefs", "Unsupported uri " + uri);
					}
                    catch (Exception e) {
                        String msg = "while getting (" + key + "): " + e;
                        Log.e("MSSharedPrefs", msg, e);
                        return cur;
                    }

					cur.newRow().add(data);
				}
				break;
			}

			case CFG_KEY_TYPE_DIGEST_SRC: {
				String name = uri.getPathSegments().get(0);
				String key = uri.getPathSegments().get(1);
				String type = uri.getPathSegments().get(2);
				String digestSrc = uri.getPathSegments().get(3);
				MatrixCursor cur = new  MatrixCursor(
					new String[] { key } 
				);
				result = cur;

				// Only the "DeviceIdRegistration" name with the "DeviceId" key produces a row,
				// computed from the digest source segment; any other name or key gives an empty
				// cursor.
				if(name.equals("DeviceIdRegistration") && key.equals("DeviceId"))
				{
					String data = ActivityUtils.getDeviceId(digestSrc);
					cur.newRow().add(data);
				}
				break;
			}

			default:
				// An unmatched uri is logged and query returns null instead of a cursor.
				Log.e("MSSharedPrefs", "Unsupported uri " + uri);
		}

		return result;
	}

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
