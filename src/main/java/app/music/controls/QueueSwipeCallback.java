/*
 * Handles drag-to-reorder and swipe-right-to-remove on the music queue list. onChildDraw paints a
 * red strip with a delete icon behind a swiping row. onMove swaps neighbouring entries one step at
 * a time, renumbers their timestamps and keeps MusicService.currentIndex on the same song, then
 * pushes the list to the service. onSwiped removes the song from both the service playlist and the
 * adapter, switches tracks if the playing one was removed, stops playback when the queue empties,
 * and offers an undo snackbar.
 */
package app.music.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.ribbon.viewoptions.DirContainer;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.Collections;
import java.util.List;

public class QueueSwipeCallback extends ItemTouchHelper.Callback
{
    public Context context;
    public QueueListAdapter adapter;

    /**
     * Reused for every swipe frame; only its color and bounds change.
     */
    public ColorDrawable background;
    public int redColor;
    /**
     * CLEAR transfer mode erases pixels instead of painting them.
     */
    public Paint clearPaint;
    public Drawable deleteIcon;
    public int iconWidth;
    public int iconHeight;

    public QueueSwipeCallback(Context context, QueueListAdapter adapter)
    {
        super();
        this.context = context;
        background = new ColorDrawable();
        redColor = AppHelpers.getAppColor(R.color.red_error);
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        deleteIcon = DialogUtils.getDrawable(context, R.drawable.ic_delete_from_list);
        // The icon is tinted white, and its intrinsic size is cached for the layout in
        // onChildDraw.
        deleteIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        iconWidth = deleteIcon.getIntrinsicWidth();
        iconHeight = deleteIcon.getIntrinsicHeight();

        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder)
    {
        // Drag up and down, swipe to the right.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        // Dragging starts on long press, with no separate handle.
        return true;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        // The superclass draw runs both before and after the custom background and icon.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // Nothing extra to draw while dragging.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
            return;

        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();

        // When the row is back at rest, no red background or icon is drawn.
        if (dX == 0 && !isCurrentlyActive)
        {
            c.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX, itemView.getBottom(), clearPaint);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // Draw the red background.
        background.setColor(redColor);
        // The background grows from the row's left edge by dX, following the rightward swipe.
        background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
        background.draw(c);

        int iconTop = itemView.getTop() + (itemHeight - iconHeight) / 2;
        // The left inset equals the vertical margin, so the icon sits in a square at the left
        // edge. For example, a row of 72 px with a 24 px icon gives top and left offsets of 24 and
        // a right edge at 48.
        int iconLeft = itemView.getLeft() + (itemHeight - iconHeight) / 2;
        int iconRight = itemView.getLeft() + (itemHeight - iconHeight) / 2 + iconWidth;
        int iconBottom = iconTop + iconHeight;

        // Draw X in redBackground.
        deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        deleteIcon.draw(c);

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target)
    {
        final int fromPos = viewHolder.getAdapterPosition();
        final int toPos = target.getAdapterPosition();

        List<FileEntry> queueList = adapter.entries;

        // Each step swaps i with its neighbour, sets the two timestamps to their new positions,
        // and moves currentIndex if it pointed at either one. For example, dragging from 1 to 3
        // with the current song at 2 gives current index 1, because that song shifts up one place.
        if (fromPos < toPos)
            for (int i = fromPos; i < toPos; i++)
            {
                FileEntry currentFe = queueList.get(i);
                currentFe.setTimestamp(i + 1);
                FileEntry nextFe = queueList.get(i + 1);
                nextFe.setTimestamp(i);
                Collections.swap(queueList, i, i + 1);
                int currentIndex = MusicService.currentIndex;
                if (currentIndex == i)
                    MusicService.currentIndex = i + 1;
                else
                {
                    if (currentIndex == i + 1)
                        MusicService.currentIndex = i;
                }
            }
        else
            for (int i = fromPos; i > toPos; i--)
            {
                FileEntry currentFe = queueList.get(i);
                currentFe.setTimestamp(i - 1);
                FileEntry nextFe = queueList.get(i - 1);
                nextFe.setTimestamp(i);
                Collections.swap(queueList, i, i - 1);
                int currentIndex = MusicService.currentIndex;
                if (currentIndex == i)
                    MusicService.currentIndex = i - 1;
                else
                {
                    if (currentIndex == i - 1)
                        MusicService.currentIndex = i;
                }
            }

        // The reordered adapter list becomes the service playlist.
        MusicService.setPlaylist(queueList);
        adapter.notifyItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i)
    {
        final int adapterPosition = viewHolder.getAdapterPosition();
        final FileEntry selectedFileEntry = adapter.entries.get(adapterPosition);

        // The removal relies on Song equality, because a new Song is built from the row's entry to
        // match the playlist element.
        Song song = new Song(selectedFileEntry);
        int queueSize = MusicService.playlist.songs.size();
        // When the queue holds a single song, no switch happens; the empty-queue branch below
        // stops playback instead.
        boolean wasCurrent = song.equals(MusicService.getCurrentSong()) && queueSize > 1;
        MusicService.playlist.songs.remove(song);
        int currentIndex = MusicService.currentIndex;
        // Timestamps hold queue positions, so removing a song before the current one shifts the
        // current index down. For example, with current index 4, removing position 2 gives 3.
        if (selectedFileEntry.getTimestamp() < currentIndex)
            MusicService.currentIndex = currentIndex - 1;

        // The current song was removed, switch to another one.
        if (wasCurrent)
        {
            // The index steps back one. Removing the last song in the queue plays the previous
            // song, now at the index (playPrevious would, past 5 s, restart the removed index).
            // Otherwise playNext plays the next, which the removal brought to the current index.
            MusicService.currentIndex--;
            // The removed row was last in the queue.
            if (adapterPosition >= queueSize - 1)
                MusicService.playCurrent();
            else
                MusicService.playNext();
        }

        adapter.entries.remove(selectedFileEntry);
        // Remaining entries are renumbered from 0, keeping timestamp equal to position.
        for (int pos = 0; pos < adapter.entries.size(); pos++)
            adapter.entries.get(pos).setTimestamp(pos);
        adapter.notifyItemRemoved(adapterPosition);
        adapter.notifyDataSetChanged();
        // The service playlist is rebuilt from the adapter list.
        MusicService.setPlaylist(adapter.entries);

        if (MusicService.playlist.songs.size() == 0)
        {
            MusicService.stopPlayback();
            MusicService.resetPlayer();
        }

        DirContainer host = adapter.host;
        // Only a DirFragment host gets the refresh and the undo snackbar.
        if (!(host instanceof DirFragment))
            return;
        else
        {
            DirFragment fragment = (DirFragment) host;
            ActivityUtils.runOnUiThread(fragment.refreshRunnable);
            Snackbar snackbar = Snackbar.make(fragment.rootView, BaseApplication.get().getResources().getString(R.string.music_player_queue_snackbar_message_v2), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.drawable.vault_snackbar_background);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
            // The snackbar is inset 8 dp on every side.
            int dimensionMargin = DensityUtils.dpToPx(8.0F);
            params.setMargins(dimensionMargin, dimensionMargin, dimensionMargin, dimensionMargin);
            snackbar.getView().setLayoutParams(params);
            // Undo receives the removed entry, its former position and the fragment.
            snackbar.setAction(BaseApplication.get().getResources().getString(R.string.undo), new AddSongClickListener(this, selectedFileEntry, adapterPosition, fragment));
            TypedValue typedValue = new TypedValue();
            // The action text takes the theme's accent color.
            context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, typedValue, true);
            int colorAccent = typedValue.data;
            snackbar.setActionTextColor(colorAccent);
            snackbar.show();
        }
    }
}
