/*
 * Focus listener that records the last item to lose focus in adapter.lastPosition. When a later
 * item gains focus, it scrolls one past that item's adapter position. For example, leaving 4 and
 * then focusing 5 scrolls to position 6.
 */
package app.ribbon.viewoptions;

import android.view.View;

public class ItemFocusListener implements View.OnFocusChangeListener {
    public final EntryAdapter adapter;
    public final EntryViewHolder holder;

    public ItemFocusListener(EntryAdapter entryAdapter, EntryViewHolder entryViewHolder) {
        this.adapter = entryAdapter;
        this.holder = entryViewHolder;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Backward or same-position focus moves do not scroll.
            if (this.holder.position > this.adapter.lastPosition) {
                this.adapter.recyclerView.scrollToPosition(this.holder.getAdapterPosition() + 1);
            }
            return;
        }
        this.adapter.lastPosition = this.holder.position;
    }
}
