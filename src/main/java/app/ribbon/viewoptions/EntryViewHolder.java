/*
 * RecyclerView holder for one entry row that caches child-view lookups and routes clicks, long
 * presses, touches and size changes to the owning EntryAdapter and its host. Clicks and long
 * clicks clear the adapter's active state and ask the host to handle the entry. If the host
 * reports it handled the event, the adapter rebinds this holder's position. Each listener callback
 * catches Throwable and reports it through Debug rather than letting it reach the view system. All
 * typed getters go through findCachedView. Size changes of a listened view post this holder to the
 * main handler, whose run re-notifies its position.
 */
package app.ribbon.viewoptions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.chat.AvatarView;

import app.core2.BaseApplication;
import app.backup.ThemeHelper;
import net.ixrino.NetworkUtils;
import app.share.TouchInputUtils;
import app.share.picker.ViewUtils;

public class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, View.OnLayoutChangeListener, Runnable {
    /**
     * Source of per-holder ids; each constructed holder takes the current value and then
     * increments it.
     */
    public static int idCounter;
    /**
     * Built once in the static block; setEnabledState applies it to disabled icons in light
     * themes.
     */
    public static ColorFilter grayscaleFilter;
    @Nullable
    public BaseEntry entry;
    @Nullable
    public ThumbnailCache.ThumbnailTask thumbnailTask;
    /** The icon view a thumbnail goes to, and the size it was requested at (set on bind). */
    @Nullable
    public ImageView thumbnailView;
    public int thumbWidth;
    public int thumbHeight;
    /** Whether this holder listens to its icon's layout changes already. */
    public boolean listenerAdded;
    /**
     * Selection flags are public and not read by the code here.
     */
    public boolean selected;
    public boolean checked;
    @Nullable
    public ImageView icon;
    /**
     * One-slot memo for findCachedView: the last id requested and the view (or null) it resolved
     * to. It starts at 0 with a null view, so a request for id 0 returns null without a lookup.
     */
    public int cachedViewId;
    public View cachedView;
    public final int id = EntryViewHolder.idCounter++;
    /**
     * Starts at -1; clicks, long clicks and run pass it to the adapter as the item to rebind.
     */
    public int position = -1;
    /**
     * The -1 start values guarantee the first onLayoutChange counts as a size change, since a real
     * width is never -1.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public int x = 0;
    public int y = 0;
    /**
     * Maps a view id to the found View or to the "not-found" marker string; ids not looked up yet
     * map to null.
     */
    public SparseArray<Object> viewCache = new SparseArray<>();
    public final EntryAdapter owner;

    static {
        // Saturation 0 reduces every pixel to its luminance, giving a grayscale filter.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    public EntryViewHolder(View view, EntryAdapter entryAdapter) {
        super(view);
        this.owner = entryAdapter;
    }

    /**
     * Enabled restores the normal tint and full opacity. Disabled in a light theme adds grayscale
     * and alpha 128 (about half). In a dark theme it only sets alpha 77 (about 30%) and leaves any
     * filter in place. A null view is ignored.
     */
    public static void setEnabledState(ImageView imageView, boolean enabled) {
        if (imageView != null) {
            if (enabled) {
                // A themed view reapplies its own theme tint instead of being left with no filter.
                if (imageView instanceof ImageViewThemed) {
                    ((ImageViewThemed) imageView).updateColorFilter();
                } else {
                    imageView.setColorFilter(null);
                }
                imageView.setImageAlpha(255);
            } else if (ThemeHelper.isLightTheme(imageView.getContext())) {
                imageView.setColorFilter(grayscaleFilter);
                imageView.setImageAlpha(128);
            } else {
                imageView.setImageAlpha(77);
            }
            imageView.setEnabled(enabled);
        }
    }

    // Looks up child views by id, remembering misses as well as hits
    public <V extends View> V findCachedView(int viewId) {
        // The cache fields are unsynchronized, so lookups are only valid on the main thread.
        Debug.check(NetworkUtils.isOnMainThread());
        // Back-to-back requests for the same id return the memo without touching the SparseArray.
        if (this.cachedViewId != viewId) {
            this.cachedViewId = viewId;
            View view = null;
            Object obj = this.viewCache.get(viewId);
            if (obj instanceof View) {
                view = (View) obj;
            } else if (obj != "not-found") {
                // Any cached value that is neither a View nor the marker must be absent.
                Debug.check(obj == null);
                View findViewById = this.itemView.findViewById(viewId);
                if (findViewById != null) {
                    this.viewCache.put(viewId, findViewById);
                    view = findViewById;
                } else {
                    // Recording the miss means later requests for an id this layout lacks skip
                    // findViewById and yield null.
                    this.viewCache.put(viewId, "not-found");
                }
            }
            this.cachedView = view;
        }
        // The cast is unchecked, so a wrong expected type fails with ClassCastException in the
        // caller, not here.
        return (V) this.cachedView;
    }

    /**
     * getView and findView are plain aliases of findCachedView.
     */
    public <V extends View> V getView(int viewId) {
        return findCachedView(viewId);
    }

    public <V extends View> V findView(int viewId) {
        return findCachedView(viewId);
    }

    public LottieAnimationView getAnimatedIcon() {
        return (LottieAnimationView) findCachedView(R.id.animated_icon);
    }

    public View getArrow() {
        return findCachedView(R.id.entry_item_arrow);
    }

    public ImageViewThemed getBackupIcon() {
        return (ImageViewThemed) findCachedView(R.id.backup_icon);
    }

    public ImageView getPropertiesIcon() {
        return (ImageView) findCachedView(R.id.backup_entry_properties);
    }

    public TextView getDescription() {
        return (TextView) findCachedView(R.id.list_item_description);
    }

    /**
     * Alias of getDescription.
     */
    public TextView getDescriptionView() {
        return getDescription();
    }

    public View getSizeDivider() {
        return findCachedView(R.id.description_size_divider);
    }

    public TextView getDurationView() {
        return (TextView) findCachedView(R.id.item_duration_info);
    }

    public View getDurationContainer() {
        return findCachedView(R.id.item_duration_container);
    }

    public ImageView getDurationIcon() {
        return (ImageView) findCachedView(R.id.item_duration_icon);
    }

    public TextView getExtensionView() {
        return (TextView) findCachedView(R.id.list_item_extension);
    }

    public ImageView getLocationImage() {
        return (ImageView) findCachedView(R.id.file_location_imageview);
    }

    /**
     * Looks up a different id from getLocationImage; the two are not interchangeable.
     */
    public ImageView getLocationImageView() {
        return (ImageView) findCachedView(R.id.file_location_image_view);
    }

    public View getGridFooter() {
        return findCachedView(R.id.grid_footer);
    }

    public ImageView getListIcon() {
        return (ImageView) findCachedView(R.id.list_item_icon);
    }

    public AvatarView getAvatar() {
        return (AvatarView) findCachedView(R.id.chat_list_item_icon);
    }

    public View getIndicatorsLayout() {
        return findCachedView(R.id.indicators_layout);
    }

    public ImageView getSharedIcon() {
        return (ImageView) findCachedView(R.id.is_shared_imageview);
    }

    public ImageView getLabelIcon() {
        return (ImageView) findCachedView(R.id.label_icon);
    }

    public ImageView getMenuIcon() {
        return (ImageView) findCachedView(R.id.entry_item_menu);
    }

    public TextView getChatDate() {
        return (TextView) findCachedView(R.id.chat_item_date);
    }

    public View getMusicDivider() {
        return findCachedView(R.id.music_category_info_divider);
    }

    public TextView getLabel() {
        return (TextView) findCachedView(R.id.list_item_label);
    }

    public ProgressBar getProgressBar() {
        return (ProgressBar) findCachedView(R.id.list_progress_bar);
    }

    public RecyclerView getSearchResults() {
        return (RecyclerView) findCachedView(R.id.search_results_view);
    }

    public TextView getFileSize() {
        return (TextView) findCachedView(R.id.file_size);
    }

    public ImageView getUploadStatusIcon() {
        return (ImageView) findCachedView(R.id.upload_download_status_imageview);
    }

    @Override
    public void onClick(View view) {
        try {
            // Failures are reported, not rethrown, so a click never crashes the list.
            handleClick(view);
        } catch (Throwable th) {
            Debug.reportException(th);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size counts; a layout pass that merely moves the view does not trigger
        // a rebind.
        if (view.getWidth() != this.lastWidth || view.getHeight() != this.lastHeight) {
            this.lastWidth = view.getWidth();
            this.lastHeight = view.getHeight();
            // Posting defers the rebind to run on a later main-loop pass, outside the current
            // layout callback.
            BaseApplication.mainHandler.post(this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        boolean handled = false;
        try {
            // Active state is cleared before the checks, even when the press is then refused.
            this.owner.clearActive();
            // A null entry throws here; the catch reports it and returns false, so the press stays
            // unhandled.
            if (this.entry.isEnabled() && this.owner.host.onEntryLongClick(this.entry, view)) {
                // Rebinds the row so changes the host made to the entry show.
                this.owner.notifyItemChanged(this.position);
                handled = true;
            }
            return handled;
        } catch (Throwable th) {
            Debug.reportException(th);
            return false;
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            return handleTouch(view, motionEvent);
        } catch (Throwable th) {
            Debug.reportException(th);
            return false;
        }
    }

    @Override
    @Deprecated
    public void run() {
        // Reached through the main handler from onLayoutChange; it uses the stored position, not
        // getAdapterPosition.
        this.owner.notifyItemChanged(this.position);
    }

    public final void handleClick(View view) {
        this.owner.clearActive();
        // Menu and properties icons are routed specially only when the adapter has entryFlags. A
        // menu click the host refuses falls through to the normal entry click below.
        if (this.owner.entryFlags != null) {
            if (view == getMenuIcon() && this.owner.host.onMenuClick(this.entry, view)) {
                return;
            }
            if (view == getPropertiesIcon()) {
                this.owner.host.onPropertiesClick(this.entry);
                return;
            }
        }
        // Disabled entries ignore plain clicks, as they ignore long presses.
        if (!this.entry.isEnabled()) {
            return;
        }
        // The row is rebound only when the host reports the click handled.
        if (this.owner.host.onEntryClick(this.entry, view)) {
            this.owner.notifyItemChanged(this.position);
        }
    }

    /**
     * Returns true to consume the event in two cases: an obscured-window press accepted by an
     * ItemFilter activity, or a right click. Every other touch returns false, so normal click
     * handling continues.
     */
    public final boolean handleTouch(View view, MotionEvent motionEvent) {
        BaseEntry entry = this.entry;
        boolean handled;
        // A press down on an obscured window is offered to the hosting activity first
        if ((motionEvent.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Activity activity = ViewUtils.getActivity(view.getContext());
            if (activity instanceof ItemFilter) {
                handled = ((ItemFilter) activity).accepts(entry);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        if (handled) {
            return true;
        }
        // A mouse right click becomes a long press, reaching onLongClick and the host's long-click
        // handling.
        if (TouchInputUtils.isRightClick(motionEvent)) {
            view.performLongClick();
            return true;
        }
        return false;
    }
}
