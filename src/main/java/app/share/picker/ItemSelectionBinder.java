/*
 * Declares a setter that accepts an AdapterView item-selected listener.
 */
package app.share.picker;

import android.widget.AdapterView;

public interface ItemSelectionBinder {

    void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener);
}
