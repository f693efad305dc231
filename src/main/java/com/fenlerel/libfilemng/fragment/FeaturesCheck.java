/*
 * Gates premium features. Each constant carries a tracking name plus the title and message for the
 * upgrade dialog, all resolved to strings when the enum first loads, so BaseApplication.get() must
 * already return the application by then. ensureFeature first asks isFeatureAvailable, which needs
 * an unlocked license or promo eligibility and a build that supports the feature. It then returns
 * true only when the license also unlocks the feature; otherwise it may show a
 * PremiumFeatureDialog. The TextProvider methods feed these strings to that dialog.
 */
package com.fenlerel.libfilemng.fragment;

import androidx.fragment.app.FragmentActivity;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.office.TextProvider;
import app.billing.purchase.LicenseManager;
import com.fenlerel.registration2.PromoEligibility;

public enum FeaturesCheck implements TextProvider
{
	/**
	 * DEFAULT formats the app name into both its title and message; PremiumFeatureDialog also
	 * falls back to it when given no feature.
	 */
	DEFAULT("Premium Feature", BaseApplication.get().getString(AppResources.string.feature_not_supported_title, BaseApplication.get().getString(AppResources.string.app_name)),
		BaseApplication.get().getString(AppResources.string.feature_not_supported_message_2, BaseApplication.get().getString(AppResources.string.app_name))),
	SECURE_MODE("SECURE_MODE", AppResources.string.secure_mode, AppResources.string.not_supported_secure_message),
	SECURE_MODE_FOLDER("SECURE_MODE_FOLDER", AppResources.string.secure_mode, AppResources.string.not_supported_folder_secure_message_2),
	HIDDEN_FILES_FOLDERS("HIDDEN_FILES_FOLDERS", BaseApplication.get().getString(AppResources.string.fc_premium_feature_show_hidden_files),
		BaseApplication.get().getString(AppResources.string.not_supported_show_hidden_message, BaseApplication.get().getString(AppResources.string.app_name), BaseApplication.get().getString(AppResources.string.gopropremium))),
	BOOKMARKS("BOOKMARKS", BaseApplication.get().getString(AppResources.string.fc_premium_feature_favorites),
		BaseApplication.get().getString(AppResources.string.not_supported_bookmarks_message, BaseApplication.get().getString(AppResources.string.app_name), BaseApplication.get().getString(AppResources.string.gopropremium))),
	TRASH_BIN("TRASH_BIN", BaseApplication.get().getString(AppResources.string.fc_premium_feature_recycle_bin),
		BaseApplication.get().getString(AppResources.string.not_supported_recycle_bin_message, BaseApplication.get().getString(AppResources.string.app_name), BaseApplication.get().getString(AppResources.string.gopropremium))),
	STORAGE_INFO("STORAGE_INFO", BaseApplication.get().getString(AppResources.string.not_supported_analyzer_title),
		BaseApplication.get().getString(AppResources.string.not_supported_recycle_bin_message, BaseApplication.get().getString(AppResources.string.app_name), BaseApplication.get().getString(AppResources.string.gopropremium)));

	private final String _name;
	private final String _dialogTitle;
	private final String _dialogMessage;

	/**
	 * Resource-id form: both ids are resolved through the application context at construction.
	 */
	private FeaturesCheck(String source, int title, int message)
	{
		this._name = source;
		this._dialogTitle = BaseApplication.get().getString(title);
		this._dialogMessage = BaseApplication.get().getString(message);
	}

	private FeaturesCheck(String source, String title, String message)
	{
		this._name = source;
		this._dialogTitle = title;
		this._dialogMessage = message;
	}

	public static boolean ensureFeature(final FragmentActivity activity, final FeaturesCheck check)
	{
		// The two-argument PremiumFeatureDialog constructor casts the activity to DialogCallback,
		// so the activity must implement it.
		Debug.check(activity instanceof PremiumFeatureDialog.DialogCallback);
		// Example: on a restricted build SECURE_MODE is unsupported, so even with license state 2
		// this returns false and no dialog is shown.
		if (isFeatureAvailable(check)) {
			if (isPremiumFeatureUnlocked(check)) return true;
			// available but locked: offer the upgrade
			if (PromoEligibility.isPromoEligible())
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public final void run()
					{
						// showDialog commits a fragment transaction, so it is posted to the UI
						// thread whatever thread called ensureFeature.
						new PremiumFeatureDialog(activity, check).showDialog();
					}
				});
		}
		return false;
	}

	public static boolean isFeatureAvailable(FeaturesCheck check)
	{
		// Promo eligibility alone makes a locked feature count as available, which lets
		// ensureFeature offer the upgrade dialog.
		if (isPremiumFeatureUnlocked(check) || PromoEligibility.isPromoEligible())
			if (!isUnsupportedOnBuild(check)) return true;
		return false;
	}

	/**
	 * Reports promo eligibility only; the license state is not consulted.
	 */
	public static boolean isRegistered()
	{
		return PromoEligibility.isPromoEligible();
	}

	private static boolean isUnsupportedOnBuild(FeaturesCheck check)
	{
		boolean unsupported = false;

		// Only restricted builds drop features, and there only the two secure-mode checks.
		if (VersionCompatibilityUtils.isRestrictedBuild()) {
			switch (check) {
				case SECURE_MODE:
				case SECURE_MODE_FOLDER:
					unsupported = true;
				default:
					break;
			}
		}
		return unsupported;
	}

	private static boolean isPremiumFeatureUnlocked(FeaturesCheck check)
	{
		boolean unlocked = false;
		try {
			LicenseManager mgr = LicenseManager.getOrCreate();
			// State 2 unlocks every feature. State 0 unlocks only BOOKMARKS, and only on a
			// restricted build that allows free bookmarks. Any other state, or any exception while
			// reading it, stays locked.
			switch (mgr.getLicenseState()) {
				case 2: {
					unlocked = true;
					break;
				}
				case 0: {
					if (VersionCompatibilityUtils.isRestrictedBuild()
							&& VersionCompatibilityUtils.allowsFreeBookmarks())
						switch (check) {
							case BOOKMARKS:
								unlocked = true;
							default:
								break;
						}
				}
			}
		}
		catch (Throwable ex) {
			// a license state that cannot be read counts as locked
			unlocked = false;
		}
		return unlocked;
	}

	@Override
	public final String getAppName()
	{
		// Falls back to DEFAULT's name when this constant has none.
		return this._name != null ? this._name : DEFAULT._name;
	}

	@Override
	public final String getStringAt(int resId)
	{
		// Returns the dialog title and resolves resId only when no title was set;
		// PremiumFeatureDialog uses this for its title.
		return this._dialogTitle == null ? BaseApplication.get().getString(resId) : this._dialogTitle;
	}

	@Override
	public final String getTitleAt(int resId)
	{
		// Returns the dialog message, not a title, with the same resId fallback;
		// PremiumFeatureDialog uses this for its message.
		return this._dialogMessage == null ? BaseApplication.get().getString(resId) : this._dialogMessage;
	}
}
