/*
 * Supplies the edit menu item's view as a showcase target, looked up in the activity that
 * AgitationBarItem finds; yields null when no activity is found or the view is absent.
 */
package app.backup;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;

import ui.showcase.ViewTarget;

public final class EditMenuViewProvider implements ViewTarget.ViewProvider {
	public final AgitationBarItem host;

	public EditMenuViewProvider(AgitationBarItem host) {
		this.host = host;
	}

	@Override
	public final View getView() {
		AppCompatActivity act = host.findActivity(null);
		return act != null ? act.findViewById(R.id.menu_edit) : null;
	}
}
