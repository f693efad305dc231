/*
 * Click handler for the format search field. It selects the first adapter item equal to the
 * field's text and enables the convert button on a match. It then redraws the list and restores
 * focus.
 */
package app.convert.job;

import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import java.util.Objects;

public final class SearchFieldClickListener implements View.OnClickListener {
    public final /* synthetic */ TextView textView;
    public final /* synthetic */ FormatListAdapter adapter;

    public SearchFieldClickListener(TextView textView, FormatListAdapter adapter) {
        this.textView = textView;
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TextView textView = this.textView;
        FormatListAdapter adapter = this.adapter;
        // Focus is read before clearFocus runs below, so the field gets focus back only if it had
        // it at click time.
        boolean hasFocus = textView.hasFocus();
        String value = textView.getText().toString();
        // For an empty list, lastIndex is -1 and the search is skipped. For items [pdf, docx] and
        // the text docx, index 1 is selected.
        int lastIndex = adapter.items.size() - 1;
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                int next = index + 1;
                // Objects.equals lets a null item simply fail to match, and the break keeps only
                // the first equal item.
                if (Objects.equals(adapter.items.get(index), value)) {
                    adapter.selectedIndex = index;
                    adapter.activity.enableConvertButton();
                    break;
                } else if (next > lastIndex) {
                    break;
                } else {
                    index = next;
                }
            }
        }
        // The list is redrawn even with no match, and selectedIndex then keeps its previous value.
        adapter.notifyDataSetChanged();
        adapter.activity.findViewById(R.id.search_format_field).clearFocus();
        if (hasFocus) {
            textView.requestFocus();
        }
    }
}
