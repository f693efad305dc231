/*
 * Chooses the app-wide night mode and each activity's theme. applyThemeMode starts from the device
 * class, a one-time conversion of the 'themePreference' value or the saved dark-mode setting, lets
 * a 'themeIsLight' value from ConnectConfig override it, and hands the result to
 * AppCompatDelegate. applyTheme sets a light or dark translucent style, then applyThemePatches
 * layers device- or screen-specific styles over it.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.chat.ContactPickerActivity;

import app.share.picker.DeviceUtils;
import connect.login.ConnectConfig;
import prefs.sync.PrefsUtil;
import app.login.PrefUtils;

public class ThemeHelper {
	/**
	 * Android 10 and later follow the system setting; older versions default to night mode off.
	 */
	public final static int defaultNightMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
			AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_NO;
	public static final SharedPreferences prefs = PrefsUtil.getPrefs("filebrowser_settings");
	public static int currentNightMode = defaultNightMode;

	public static void applyThemeMode() {
		Integer darkMode;
		// Legacy devices get night mode off and skip the conversion and the stored setting, though
		// the ConnectConfig value can still override it.
		if (MonetizationUtils.isLegacyDevice())
			darkMode = AppCompatDelegate.MODE_NIGHT_NO;
		else {
			//first fc launch prepare fallback dark mode
			if (!prefs.getBoolean("theme_preference_fc_changed_to_dark_mode", false)) {
				String themeIdx = PrefUtils.getStoredValue("themePreference", null);
				Integer theme;
				if (themeIdx == null)
					theme = null;
				else
					theme = Integer.valueOf(themeIdx);

				// fallback theme
				Integer fallbackDarkMode = defaultNightMode;
				// Stored '0' maps to MODE_NIGHT_YES, '1' to MODE_NIGHT_NO, and a missing value or
				// any other number to defaultNightMode.
				if (theme == null)
					fallbackDarkMode = defaultNightMode;
				else if (0 == theme)
					fallbackDarkMode = AppCompatDelegate.MODE_NIGHT_YES;
				else if (1 == theme)
					fallbackDarkMode = AppCompatDelegate.MODE_NIGHT_NO;

				darkMode = fallbackDarkMode;

				// Setting the flag makes this branch run once; later calls read the saved value
				// through getDarkModeSetting.
				PrefsUtil.putBoolean(prefs, "theme_preference_fc_changed_to_dark_mode", true);
				saveDarkMode(fallbackDarkMode);
			}else
				darkMode = getDarkModeSetting();
		}

		//fetch theme from connect
		int mode = -1;
		String connectTheme = ConnectConfig.getProperty("themeIsLight", null);
		// Boolean.parseBoolean is true only for 'true' in any case, so 'true' forces night mode
		// off and any other string forces it on.
		if (connectTheme != null)
			mode = Boolean.parseBoolean(connectTheme) ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES;

		if (mode == -1)
			mode = darkMode;

		AppCompatDelegate.setDefaultNightMode(mode);
	}

	public static void applyThemePatches(Activity activity) {
		int[] mods = null;
		boolean isAndroidTv = DeviceUtils.isTelevisionMode();
		//special mod for TV devices
		if (isAndroidTv && VersionCompatibilityUtils.needsTvPatch()) {
			// isLightTheme reads the activity's current theme, so patches must follow setTheme, as
			// in applyTheme.
			int patch = isLightTheme(activity) ? R.style.SonyTvPatch : R.style.SonyTvDarkPatch;
			mods = new int[]{patch};
		} else if (activity instanceof ContactPickerActivity)
			mods = new int[]{R.style.ContactPickerActivityPatch};
		else if (DeviceUtils.needsDarkProgressPatch() && !isLightTheme(activity))
			mods = new int[]{R.style.PrivoViaProgressActivityDarkPatch};

		if (mods != null) {
			// force true lets each patch overwrite attributes the base theme already set.
			for (int mod : mods)
				activity.getTheme().applyStyle(mod, true);
		}
	}

	@NonNull
	public static Integer getDarkModeSetting() {
		int darkMode = prefs.getInt("themePreferenceDarkMode", -100);
		// -100 marks a value never saved here; it then falls back to the PrefUtils string or
		// defaultNightMode and saves the result, so later calls read the int directly.
		if (darkMode == -100) {
			String themeIdx = PrefUtils.getStoredValue("themePreferenceDarkMode", null);
			if (themeIdx == null)
				darkMode = defaultNightMode;
			else
				darkMode = Integer.valueOf(themeIdx);

			saveDarkMode(darkMode);
		}

		return darkMode;
	}

	public static boolean isLightTheme(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.isLightTheme});
		// A theme without the attribute counts as light; the value is read before recycle, after
		// which the array must not be used.
		boolean isLight = a.getBoolean(0, true);
		a.recycle();
		return isLight;
	}

	/**
	 * Applies the device patches over the theme the activity has just set.
	 */
	public static void apply(Activity activity) {
		applyThemePatches(activity);
	}

	/**
	 * The resource a theme attribute points to; 0 when the theme does not set it.
	 */
	public static int resolveThemeAttribute(android.content.res.Resources.Theme theme, int attr) {
		android.util.TypedValue value = new android.util.TypedValue();
		if (!theme.resolveAttribute(attr, value, true)) {
			return 0;
		}
		// A reference yields its resource id; a literal value such as a color has resourceId 0, so
		// its raw data is returned.
		return value.resourceId != 0 ? value.resourceId : value.data;
	}

	public static void reapplyTheme(Activity activity) {
		applyTheme(activity);
	}

	public static void applyTheme(Activity activity) {
		int theme;
		if (ThemeHelper.isLightTheme(activity))
			theme = R.style.Theme_FileBrowserBase_Translucent;
		else
			theme = R.style.Theme_FileBrowser_Dark_Translucent;
		activity.setTheme(theme);

		applyThemePatches(activity);
	}

	public static void saveDarkMode(int fallbackDarkMode) {
		// Keeps the in-memory mode in step with the stored preference.
		currentNightMode = fallbackDarkMode;
		PrefsUtil.putInt(prefs, "themePreferenceDarkMode", fallbackDarkMode);
	}
}
