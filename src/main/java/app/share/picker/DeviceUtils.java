package app.share.picker;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import app.core2.BaseApplication;

public class DeviceUtils {

	public static boolean hasPermission2(String permission) {
		// Checks against the application context, so it reflects the app-wide grant.
		return ContextCompat.checkSelfPermission(BaseApplication.get(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Matches the model name against three keywords, then falls back to a system feature flag.
	 */
	public static boolean isChromebook() {
		if (Build.MODEL.toLowerCase(Locale.ENGLISH).contains("chromebook")) {
			return true;
		}

		if (Build.MODEL.toLowerCase(Locale.ENGLISH).contains("chromebox")) {
			return true;
		}

		if (Build.MODEL.toLowerCase(Locale.ENGLISH).contains("chromebit")) {
			return true;
		}

		PackageManager pm = BaseApplication.get().getPackageManager();
		return pm.hasSystemFeature("org.chromium.arc.device_management");
	}

	public static boolean isKyoceraDevice() {
		// Any exception, such as a null Build field, yields false.
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;

			return manufacturer.equalsIgnoreCase("kyocera") || model.equalsIgnoreCase("E6820");
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean isAccountModificationBlocked() {
		UserManager userManager = (UserManager)BaseApplication.get().getSystemService(Context.USER_SERVICE);
		Bundle restrictions = userManager.getUserRestrictions();
		// The restriction defaults to false when it is absent.
		return restrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
	}

	public static boolean isTelevisionMode() {
		UiModeManager manager = (UiModeManager)BaseApplication.get().getSystemService(Context.UI_MODE_SERVICE);
		return manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean isKyocera() {
		return isKyoceraDevice();
	}

	public static boolean isTelevision() {
		return isTelevisionMode();
	}

	/**
	 * A device whose user may not add or change accounts (a managed profile's restriction).
	 */
	public static boolean isRestrictedDevice() {
		return isAccountModificationBlocked();
	}

	/**
	 * Before Android 5.0 progress bars ignore the theme's tint, so the progress screens of a dark
	 * theme need the patch style with light progress drawables.
	 */
	public static boolean needsDarkProgressPatch() {
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean hasStoragePermission() {
		return hasPermission2(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * True when the device cannot act as a USB host, so USB drives cannot be attached.
	 */
	public static boolean isUsbOtgUnavailable() {
		return !BaseApplication.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	/**
	 * A tablet-sized screen (smallest width of 600dp or more); with landscapeOnly, only while in
	 * landscape.
	 */
	public static boolean isTabletLayout(Context context, boolean landscapeOnly) {
		Configuration config = context.getResources().getConfiguration();
		boolean tablet = config.smallestScreenWidthDp >= 600;
		return landscapeOnly ? tablet && config.orientation == Configuration.ORIENTATION_LANDSCAPE : tablet;
	}
}
