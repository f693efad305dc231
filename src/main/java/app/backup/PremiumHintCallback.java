/*
 * When a purchase API request finishes, switches the premium hint dialog to its ready state. The
 * layout is hidden, the button gets its text and click action, the icon closes the dialog, and the
 * shown-tracking runnable is queued on the main thread. The status value is not read, so every
 * outcome takes the same path.
 */
package app.backup;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.core2.BaseApplication;

public final class PremiumHintCallback implements InAppPurchaseApi.RequestFinishedListener {
	public final Button button;
	public final int textRes;
	public final ImageView icon;
	public final LinearLayout layout;
	public final AppCompatDialog dialog;
	public final View.OnClickListener clickListener;
	public final PremiumHintShown shown;

	public PremiumHintCallback(Button button, int textRes, ImageView icon, LinearLayout layout, AppCompatDialog dialog, View.OnClickListener clickListener, PremiumHintShown shown) {
		this.button = button;
		this.textRes = textRes;
		this.icon = icon;
		this.layout = layout;
		this.dialog = dialog;
		this.clickListener = clickListener;
		this.shown = shown;
	}

	@Override
	public final void requestFinished(int status) {
		Button button = this.button;
		int textRes = this.textRes;
		ImageView icon = this.icon;
		LinearLayout layout = this.layout;
		AppCompatDialog dialog = this.dialog;
		View.OnClickListener clickListener = this.clickListener;
		PremiumHintShown shown = this.shown;
		button.setText(textRes);
		icon.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		icon.setOnClickListener(new DismissClickListener2(dialog));
		button.setOnClickListener(clickListener);
		// Posting to the main handler runs PremiumHintRunnable after the current main-thread work,
		// whatever thread the request finished on.
		BaseApplication.mainHandler.post(new PremiumHintRunnable(dialog, shown));
	}
}
