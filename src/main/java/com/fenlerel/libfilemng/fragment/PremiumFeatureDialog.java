/*
 * Shows an upgrade prompt for a feature in an AlertDialogFragment and reports what happens to it.
 * The constructors fill in default button labels and fall back to FeaturesCheck.DEFAULT. They then
 * put the title, message and labels into the fragment's arguments. showDialog registers this
 * object as the fragment's listener before showing it. Its Lifecycle methods log a PREM_UPGRADE
 * analytics event and forward to DialogCallback.
 */
package com.fenlerel.libfilemng.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Lifecycle;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.fragment.dialog.AlertDialogFragment;
import com.fenlerel.office.TextProvider;
import com.fenlerel.office.googleAnaliticsTracker.StatArg;
import com.fenlerel.office.googleAnaliticsTracker.StatManager;

public final class PremiumFeatureDialog implements Lifecycle
{
	private FragmentActivity activity;
	private TextProvider feature;
	private String positiveLabel;
	private String negativeLabel;
	private AlertDialogFragment dialogFragment;
	private final DialogCallback callback;

	public PremiumFeatureDialog(FragmentActivity activity)
	{
		// Casts the activity to DialogCallback, which throws ClassCastException unless the
		// activity implements it.
		this(activity, (TextProvider)null, (DialogCallback)activity);
	}

	public PremiumFeatureDialog(FragmentActivity activity, TextProvider feature)
	{
		this(activity, feature, null, null, null, null, (DialogCallback)activity);
	}

	public PremiumFeatureDialog(FragmentActivity activity, TextProvider feature, DialogCallback callback)
	{
		this(activity, feature, null, null, null, null, callback);
	}

	public PremiumFeatureDialog(FragmentActivity activity, TextProvider feature, String title, String message, String btnPositive, String btnNegative, DialogCallback callback)
	{
		this.activity = activity;
		this.callback = callback;
		// Null labels fall back to the go-premium and close strings.
		this.positiveLabel = btnPositive == null ? activity.getString(AppResources.string.fc_go_premium_action) : btnPositive;
		this.negativeLabel = btnNegative == null ? activity.getString(AppResources.string.close) : btnNegative;
		this.feature = feature == null? FeaturesCheck.DEFAULT : feature;

		Bundle bundle = new Bundle();
		// The feature's getStringAt supplies the title and its getTitleAt the message, each
		// falling back to the given resource id.
		bundle.putString("title", title == null ? this.feature.getStringAt(AppResources.string.feature_not_supported_title) : title);
		bundle.putString("message", message == null ? this.feature.getTitleAt(AppResources.string.feature_not_supported_message_2) : message);
		bundle.putString("positive", this.positiveLabel);
		bundle.putString("negative", this.negativeLabel);

		this.dialogFragment = new AlertDialogFragment();
		this.dialogFragment.setArguments(bundle);
	}

	@Override
	public final void onStart()
	{
		// Overwrites the label with an analytics value. With the default label, which equals
		// fc_go_premium_action, this logs learn_more. A label matching continue_btn logs continue,
		// and any other label logs go_premium.
		if (this.positiveLabel.equalsIgnoreCase(this.activity.getString(AppResources.string.continue_btn)))
			this.positiveLabel = "continue";
		else if (this.positiveLabel.equalsIgnoreCase(this.activity.getString(AppResources.string.fc_go_premium_action)))
			this.positiveLabel= "learn_more";
		else {
			this.positiveLabel= "go_premium";
		}

		StatManager.trackEvent(StatArg.Category.ModuleType.PREM_UPGRADE,
			StatArg.FeatureNotSupportedTag.getFeatureNotSupportedTag(this.feature.getAppName()),
			this.positiveLabel);
		callback.onUpgradeRequested();
	}

	@Override
	public final void onStop()
	{
		// Logs close and tells the callback the dialog was dismissed; onPause does the same.
		StatManager.trackEvent(StatArg.Category.ModuleType.PREM_UPGRADE,
			StatArg.FeatureNotSupportedTag.getFeatureNotSupportedTag(this.feature.getAppName()),
			"close");
		callback.onDismissed();
	}

	@Override
	public final void onResume()
	{
		// Only logs close; the callback is not notified here.
		StatManager.trackEvent(StatArg.Category.ModuleType.PREM_UPGRADE,
			StatArg.FeatureNotSupportedTag.getFeatureNotSupportedTag(this.feature.getAppName()),
			"close");
	}

	@Override
	public final void onPause()
	{
		StatManager.trackEvent(StatArg.Category.ModuleType.PREM_UPGRADE,
			StatArg.FeatureNotSupportedTag.getFeatureNotSupportedTag(this.feature.getAppName()),
			"close");
		callback.onDismissed();
	}

	public final void showDialog()
	{
		this.dialogFragment.listener = this;
		this.dialogFragment.show(this.activity.getSupportFragmentManager(), "FeatureNotSupportedDialog");
	}

	public static abstract interface DialogCallback
	{
		public abstract void onDismissed();

		public abstract void onUpgradeRequested();
	}
}
