/*
 * Wraps a list item click listener so that the dialog hosting the list is closed before the
 * wrapped listener runs.
 */
package app.backup;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public final class DismissingItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final AdapterView.OnItemClickListener listener;

    public DismissingItemClickListener(AlertDialog dialog, AdapterView.OnItemClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing first means the dialog is already closing when the wrapped listener runs,
        // even if that listener throws.
        dialog.dismiss();
        listener.onItemClick(parent, view, position, id);
    }
}
