/*
 * Forwards a click on the row at a fixed position to the adapter's item-selected listener, with a
 * null parent, but only while the adapter reports that position enabled.
 */
package app.share.picker;

import android.view.View;

public class AdapterItemClickListener implements View.OnClickListener {
    public final SelectableArrayAdapter adapter;
    public final int position;

    public AdapterItemClickListener(SelectableArrayAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.isEnabled(position)) {
            adapter.itemSelectedListener.onItemSelected(null, view, position, adapter.getItemId(position));
        }
    }
}
