/*
 * Key listener for list items that expands or collapses the adapter's app bar based on how near
 * the focused item is to the list end. It also moves focus to the player's pause button when
 * certain media keys are released while the song title bar is visible. It never consumes a key:
 * every path returns false.
 */
package app.ribbon.viewoptions;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.filemano.R;

public class KeyNavigationListener implements View.OnKeyListener {
    public final EntryAdapter adapter;
    public final EntryViewHolder holder;

    public KeyNavigationListener(EntryAdapter entryAdapter, EntryViewHolder entryViewHolder) {
        this.adapter = entryAdapter;
        this.holder = entryViewHolder;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        int size = this.holder.owner.entries.size();
        RecyclerView.LayoutManager layoutManager = this.adapter.recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // In a grid the last two rows count as the end. With 3 spans the threshold is 6, so
            // among 20 entries positions 0 to 13 expand the bar and 14 to 19 collapse it. A list
            // of 6 or fewer always expands.
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount() * 2;
            if (this.holder.position < size - spanCount || size <= spanCount) {
                this.adapter.appBar.setExpanded(true, true);
            } else {
                this.adapter.appBar.setExpanded(false, false);
            }
        } else if (this.holder.position == size - 1) {
            this.adapter.appBar.setExpanded(false, false);
        } else {
            this.adapter.appBar.setExpanded(true, true);
        }
        // Media keys move focus to the player's pause button when the song title bar is shown
        if ((keyEvent.getKeyCode() != KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK && keyEvent.getKeyCode() != KeyEvent.KEYCODE_MEDIA_REWIND && keyEvent.getKeyCode() != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) || keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        // Searched from the root view, so the button is found anywhere in the window, not just
        // inside the list.
        ImageView imageView = (ImageViewThemed) this.adapter.recyclerView.getRootView().findViewById(R.id.pause);
        RelativeLayout relativeLayout = this.adapter.recyclerView.getRootView().findViewById(R.id.layoutSongTitle);
        if (imageView == null || relativeLayout == null || relativeLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        imageView.requestFocus();
        // Focus moves, but the key is still reported unhandled.
        return false;
    }
}
