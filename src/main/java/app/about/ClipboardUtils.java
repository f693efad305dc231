/*
 * Reads and resets clipboard state kept in the "fileBroserClipboard" shared preferences. The state
 * is a "cut" flag, a "hasDirs" flag, a "base_uri" string and an entry under key "0". Whether key
 * "0" is present decides if the clipboard counts as empty.
 */
package app.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;

import app.core2.BaseApplication;

public class ClipboardUtils {
	public static void clearClipboard() {

		SharedPreferences prefs = BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Removes every entry, then writes both flags back as explicit false values.
		edit.clear();
		edit.putBoolean("cut", false);
		edit.putBoolean("hasDirs", false);
		edit.apply();
	}

	public static boolean hasDirsInClipboard() {
		return BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).getBoolean("hasDirs", false);
	}

	@Nullable
	public static Uri getClipboardUri() {
		SharedPreferences prefs = BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE);
        // Without key "0" the clipboard is empty, so any leftover base_uri is ignored.
        if (!prefs.contains("0")) {
            return null;
        }
		String baseUri = prefs.getString("base_uri", null);
		if (baseUri != null) {
			return Uri.parse(baseUri);
		}
		return null;
	}

	public static boolean isCutInClipboard() {
		return BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).getBoolean("cut", false);
	}

	public static boolean isClipboardEmpty()
	{
        return !BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).contains("0");
	}
}
