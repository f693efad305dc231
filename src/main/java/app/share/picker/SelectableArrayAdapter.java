/*
 * An ArrayAdapter holding one item-selected listener, null at first, set through
 * setItemSelectedListener and read directly by AdapterItemClickListener when a row is clicked.
 */
package app.share.picker;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class SelectableArrayAdapter<E> extends ArrayAdapter<E> implements ItemSelectionBinder, MeasuredWidthAdapter {

    public AdapterView.OnItemSelectedListener itemSelectedListener = null;

    public SelectableArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }
}
