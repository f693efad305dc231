/*
 * A popup shown on an activity and dismissed, reporting its close through Callback.
 */
package app.backup;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface Popup {
	void setCallback(Callback callback);
	void show(Activity activity);
	void dismiss();

	interface Callback {
		boolean onPopupClosed(@Nullable Popup popup, boolean finish);
	}
}
