package app.backup;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;

import ui.showcase.ViewProvider;

public final class EditMenuViewProvider implements ViewProvider {
	public final ActivityProvider host;

	public EditMenuViewProvider(ActivityProvider host) {
		this.host = host;
	}

	@Override
	public final View getView() {
		// Returns null when the host gives no activity or the activity has no menu_edit view.
		AppCompatActivity act = host.getActivity(null);
		return act != null ? act.findViewById(R.id.menu_edit) : null;
	}
}
