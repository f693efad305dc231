/*
 * Adapts a list of file entries to RecyclerView rows for a directory screen, in list or grid
 * layout, and reflects the current selection, the active row and the TV focus on each row. The
 * caller hands in data through setEntries, which replaces the list and redraws every row;
 * RecyclerView then calls onCreateViewHolder with a layout id that getItemViewType derives from
 * each entry, and onBindViewHolder styles the row by selection and view mode before the entry
 * binds its own views. Directory change callbacks redraw only the matching row, and recycling
 * detaches the holder from its entry and thumbnail task.
 */
package app.ribbon.viewoptions;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.SortHeaderListGridEntry;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import e.k.navigation.open.Marker;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.share.picker.MouseWheelRecyclerView;
import app.share.picker.ViewUtils;
import app.filemanager.core.ui.scroll.SectionTitleProvider;
import e.k.dirupdate.DirUpdateListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class EntryAdapter extends RecyclerView.Adapter implements DirUpdateListener, SectionTitleProvider {
    /**
     * One cache instance shared by every adapter; thumbnailCache below points at the same object,
     * so both names refer to a single cache.
     */
    public final static ThumbnailCache helper = new ThumbnailCache();
    public final static ThumbnailCache thumbnailCache = helper;
    @NonNull
    public final LayoutInflater inflater;

    @NonNull
    public final DirContainer host;

    public DirViewMode viewMode;
    @Nullable
    public final Marker entryFlags;

    @NonNull
    public DirSelection selection = DirSelection.EMPTY;

    @NonNull
    public List<FileEntry> entries = Collections.emptyList();

    public int lastPosition = -1;
    /**
     * Row that should take focus next; onBindViewHolder resets it to -1 once that row is bound.
     */
    public int focusPosition;
    /**
     * Row drawn as activated and given focus on bind; -1 means no active row, as checked by
     * clearActive.
     */
    public int activePos;
    public boolean autoSelect;
    public boolean checkable;       // entries can be selected
    public boolean multiSelect;
    public boolean allowFocus;

    @Nullable
    public final AppBarLayout appBar;

    @Nullable
    public final MouseWheelRecyclerView recyclerView;

    public DirSort sortOrder;

    public int pendingCount = 0;

    /**
     * Loaded lazily on the first animateSelection call and then shared by every adapter and row.
     */
    public static Animation selectionAnimation;

    public int spanCount = 0;

    public EntryAdapter(@NonNull Activity a,
            @NonNull DirContainer host,
            @Nullable Marker items,
            @Nullable AppBarLayout appBar,
            @Nullable MouseWheelRecyclerView recyclerView) {

        this.inflater = LayoutInflater.from(a);
        this.host = host;
        this.entryFlags = items;
        this.appBar = appBar;
        this.recyclerView = recyclerView;

        // Stable ids let RecyclerView match rows across notifyDataSetChanged; the ids come from
        // getItemId below.
        setHasStableIds(true);
    }

    /**
     * Gives the fast-scroll label for a row: header entries show their name, other entries show
     * month and year of a time chosen by the sort order. A negative position, or a time of 0,
     * yields an empty title.
     */
    @Override
    public String getSectionTitle(int pos) {
        if (pos < 0)
            return "";

        FileEntry s = entries.get(pos);
        if (s instanceof SortHeaderListGridEntry)
            return s.getName();
        else {
            // With Created sort the title uses getModifiedTime; any other sort, or a null sort,
            // uses getTimestamp.
            long t = sortOrder == DirSort.Created ?
                    s.getModifiedTime() :
                    s.getTimestamp();
            return t != 0 ? BaseEntry.formatDate("MMM yyyy", t) : "";
        }
    }

    /**
     * Ignores a null view. The animation is loaded once from the application context, and starting
     * it is posted to the main handler 5 ms later rather than run at once.
     */
    public static void animateSelection(EntryAdapter _this, View v) {
        if (v == null)
            return;

        if (selectionAnimation == null) {
            selectionAnimation = AnimationUtils
                    .loadAnimation(BaseApplication.get(), com.fenlerel.filemano.R.anim.icon_selection);
        }
        BaseApplication.mainHandler.postDelayed(new AnimationStarter(_this, v), 5);
    }

    /**
     * Redraws the first row whose URI equals the changed URI, but only when that entry's
     * matchesFilter accepts the added and merged flags; updates for the storage statistics URI are
     * ignored.
     */
    @Override
    public void onDirectoryUpdate(@NonNull Uri uri, @Nullable Boolean added, @Nullable Boolean merged) {
        if (uri.equals(CloudUris.STATFS_URI))
            return;

        int n = entries.size();
        FileEntry child = null;
        int i;
        for (i = 0; i < n; i++) {
            child = entries.get(i);
            if (child.getUri().equals(uri))
                break;
        }
        // Both checks are needed: child stays null on an empty list, and i reaches n when the loop
        // runs without a match.
        if (child == null || i >= n)
            return;

        if(child.matchesFilter(added, merged))
            notifyItemChanged(i);
    }

    /**
     * When animate is true the list icon padding moves from from to to over 50 ms; otherwise all
     * four sides jump straight to to. For a row becoming selected this is 0 to 14 dp, and the
     * reverse when cleared.
     */
    public final void animatePadding(EntryViewHolder _this, boolean animate, int from, int to) {
        if (animate) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
            valueAnimator.addUpdateListener(new PaddingAnimatorListener(valueAnimator, _this));
            valueAnimator.setDuration(50);
            valueAnimator.setInterpolator(new LinearOutSlowInInterpolator());
            valueAnimator.start();
        } else {
            _this.getListIcon().setPadding(to, to, to, to);
        }
    }

    /**
     * Sets the click behaviour of one view inside a row. A null view is skipped; with clicks
     * disallowed the listener is removed and the view made unclickable.
     */
    public final void setupClicks(@Nullable View clickableView, @NonNull final EntryViewHolder holder, boolean allowClicks) {
        if (clickableView == null)
            return;

        if (!allowClicks) {
            clickableView.setOnClickListener(null);
            clickableView.setClickable(false);
        } else {
            // Only offline entries get a listener here; for other entries a clickable view just
            // loses its listener and keeps its clickable flag.
            if (holder.entry.isOffline()) {
                clickableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean shouldSelectIconInGrid = false;
                        int n = 0;
                        DirContainer h = holder.owner.host;
                        if (h instanceof DirFragment && ((DirFragment) h).container != null)
                            n = ((DirFragment) h).container.indexOfEntry(holder.entry);

                        // A plain row click is sent only when the entry's index in the fragment's
                        // container is 4; any other index, or no container (n stays 0), sends a
                        // long click.
                        shouldSelectIconInGrid = n == 4 ? true : false;

                        // The icon bounces in list mode, or for large-icon entries, using the
                        // animated icon when it is visible and the list icon otherwise.
                        if (viewMode == DirViewMode.List || holder.entry.hasLargeIcon()) {
                            // animate selection
                            if (holder.getAnimatedIcon() != null &&
                                    holder.getAnimatedIcon().getVisibility() == View.VISIBLE)
                                animateSelection(EntryAdapter.this, holder.getAnimatedIcon());
                            else
                                animateSelection(EntryAdapter.this, holder.getListIcon());
                        }

                        if (shouldSelectIconInGrid)
                            holder.itemView.performClick();
                        else
                            holder.itemView.performLongClick();
                    }
                });
            } else if (clickableView.isClickable()) {
                clickableView.setOnClickListener(null);
            }
        }
    }

    /**
     * Returns at once when no row is active. The host is told first, and the old row is redrawn
     * while activePos still holds its index; only then is it reset to -1.
     */
    public void clearActive() {
        if (activePos == -1)
            return;

        host.onActiveCleared();
        notifyItemChanged(activePos);
        activePos = -1;
    }

    public void setEntries(@Nullable List<FileEntry> entries,
                           DirViewMode viewMode,
                           DirSort  sortOrder) {
        // A null list only empties entries and notifies. View mode, sort and positions stay as
        // they were.
        if (entries == null) {
            this.entries = Collections.emptyList();
            notifyDataSetChanged();
            return;
        }
        // A new list makes earlier row positions meaningless, so focus and active row are both
        // reset to -1.
        focusPosition = -1;
        activePos = -1;
        this.viewMode = viewMode;
        this.sortOrder = sortOrder;
        // The list is wrapped, not copied, so later changes the caller makes to it still show
        // through this view.
        this.entries = Collections.unmodifiableList(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int pos) {
        // Uses the entry's hashCode as its stable id, so two entries with equal hash codes share
        // an id.
        return entries.get(pos).hashCode();
    }

    /**
     * The returned value is used by onCreateViewHolder as the layout resource to inflate: the
     * child count in list mode, otherwise the entry's icon resource for the TV or non-TV case.
     */
    @Override
    public int getItemViewType(int pos) {
        FileEntry f = entries.get(pos);
        if (viewMode == DirViewMode.List)
            return f.getChildCount();
        else
            return f.getIconResource(host.isTVMode());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This local shadows the field, so each comparison of this.viewMode against it below tests
        // for grid mode.
        DirViewMode viewMode = DirViewMode.Grid;
        EntryViewHolder thisHolder = (EntryViewHolder) holder;
        if (thisHolder.entry != null)
            thisHolder.entry.onBindViewHolder(thisHolder);
        BaseEntry be = (BaseEntry) entries.get(position);
        boolean isTelevisionMode = thisHolder.owner.host.isTVMode();
        // True only when the holder is rebound to the same entry and its selection state has
        // flipped, so padding animates on a selection toggle but not on a fresh bind.
        boolean animate = thisHolder.entry == be && thisHolder.selected != selection.isSelected(be);
        thisHolder.entry = be;
        thisHolder.position = position;
        // Every other position resets the tag to empty, so a recycled holder does not keep the
        // first-row tag.
        if (position == 0) {
            thisHolder.itemView.setTag("first_item");
        } else {
            thisHolder.itemView.setTag("");
        }
        thisHolder.selected = selection.isSelected(be);
        if (this.viewMode == viewMode) {
            View footer = thisHolder.getGridFooter();
            DirContainer dirContainer = this.host;
            Objects.requireNonNull(dirContainer);
            ViewUtils.setVisible(footer, true);
        }
        // Grid rows with small icons, or any grid row in TV mode, show selection through the icon
        // background, footer color, card stroke and icon padding.
        if (this.viewMode == viewMode && (!thisHolder.entry.hasLargeIcon() || isTelevisionMode) && thisHolder.getListIcon() != null) {
            TypedValue selectableItemBackground = new TypedValue();
            thisHolder.getListIcon().getContext().getTheme().resolveAttribute(com.fenlerel.filemano.R.attr.fb_selector_grid_footer, selectableItemBackground, true);
            View footer2 = thisHolder.getGridFooter();
            if (thisHolder.selected) {
                thisHolder.getListIcon().setBackgroundResource(selectableItemBackground.resourceId);
                if (footer2 != null) {
                    footer2.setBackgroundColor(ContextCompat.getColor(thisHolder.itemView.getContext(), com.fenlerel.filemano.R.color.ms_itemSelectionColor));
                }
                if (thisHolder.itemView instanceof MaterialCardView) {
                    ((MaterialCardView) thisHolder.itemView).setStrokeColor(ContextCompat.getColor(thisHolder.itemView.getContext(), 
					com.fenlerel.filemano.R.color.color_2196f3_212121));
                    ((MaterialCardView) thisHolder.itemView).setStrokeWidth(DensityUtils.dpToPx(2.0f));
                }
                animatePadding(thisHolder, animate, 0, DensityUtils.dpToPx(14.0f));
            } else {
                thisHolder.getListIcon().setBackgroundResource(0);
                if (footer2 != null) {
                    footer2.setBackgroundColor(0);
                }
                if (thisHolder.itemView instanceof MaterialCardView) {
                    ((MaterialCardView) thisHolder.itemView).setStrokeColor(ContextCompat.getColor(thisHolder.itemView.getContext(), 
					com.fenlerel.filemano.R.color.ms_linesColor));
                    ((MaterialCardView) thisHolder.itemView).setStrokeWidth(DensityUtils.dpToPx(1.0f));
                }
                animatePadding(thisHolder, animate, DensityUtils.dpToPx(14.0f), 0);
            }
        }
        // Grid rows with large icons outside TV mode show selection only through the card stroke:
        // 2 dp in the selection color, otherwise 1 dp in the line color.
        if (this.viewMode == viewMode && thisHolder.entry.hasLargeIcon() && !isTelevisionMode && (thisHolder.itemView instanceof MaterialCardView)) {
            if (thisHolder.selected) {
                ((MaterialCardView) thisHolder.itemView).setStrokeWidth(DensityUtils.dpToPx(2.0f));
                ((MaterialCardView) thisHolder.itemView).setStrokeColor(ContextCompat.getColor(thisHolder.itemView.getContext(), com.fenlerel.filemano.R.color.color_2196f3_212121));
            } else {
                ((MaterialCardView) thisHolder.itemView).setStrokeWidth(DensityUtils.dpToPx(1.0f));
                ((MaterialCardView) thisHolder.itemView).setStrokeColor(ContextCompat.getColor(thisHolder.itemView.getContext(), com.fenlerel.filemano.R.color.ms_linesColor));
            }
        }
        // A failure in the entry's own binding is reported with its URI and not rethrown, so the
        // focus, click and activation steps below still run for the row.
        try {
            be.bindViews(thisHolder);
        } catch (Throwable t) {
            Debug.reportException(t, thisHolder.entry.getUri());
        }
        // Focus and key listeners are attached only on TV devices and only when the adapter has a
        // recycler view; the key listener also needs the app bar.
        if (this.recyclerView != null && DeviceUtils.isTelevisionMode()) {
            thisHolder.itemView.setOnFocusChangeListener(new ItemFocusListener(this, thisHolder));
        }
        if (DeviceUtils.isTelevisionMode() && this.recyclerView != null && this.appBar != null) {
            thisHolder.itemView.setOnKeyListener(new KeyNavigationListener(this, thisHolder));
        }
        // The click target is the icon frame in list mode; in grid mode it is the list icon for
        // large-icon entries outside TV mode and the footer otherwise.
        if (this.viewMode == DirViewMode.List) {
            setupClicks(thisHolder.findCachedView(com.fenlerel.filemano.R.id.list_item_icon_frame), thisHolder, this.checkable);
        } else if (this.viewMode == viewMode) {
            if (be.hasLargeIcon() && !isTelevisionMode)
                setupClicks(thisHolder.getListIcon(), thisHolder, this.checkable);
            else
                setupClicks(thisHolder.getGridFooter(), thisHolder, this.checkable);
        }

        // A selected offline entry shows the check drawable in place of its icon: both visible
        // icons in list mode, or in grid mode the list icon for large icons outside TV mode and
        // the label icon otherwise.
        if (thisHolder.entry.isOffline()) {
            if (!thisHolder.selected) {
                ViewUtils.hideGone(null);
            }
            else {
                if (this.viewMode == DirViewMode.List) {
                    LottieAnimationView iconView = thisHolder.getAnimatedIcon();
                    ImageView listIcon = thisHolder.getListIcon();
                    if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
                        iconView.setImageDrawable(DialogUtils.getDrawable(iconView.getContext(), com.fenlerel.filemano.R.drawable.ic_check_selection));
                    }
                    if (listIcon != null && listIcon.getVisibility() == View.VISIBLE) {
                        listIcon.setImageDrawable(DialogUtils.getDrawable(listIcon.getContext(), com.fenlerel.filemano.R.drawable.ic_check_selection));
                    }
                }
                else if (this.viewMode == viewMode) {
                    Objects.requireNonNull(this.host);
                    if (thisHolder.entry.hasLargeIcon() && !isTelevisionMode) {
                        ImageView listIcon2 = thisHolder.getListIcon();
                        listIcon2.setImageDrawable(DialogUtils.getDrawable(listIcon2.getContext(), com.fenlerel.filemano.R.drawable.ic_check_selection));
                    } else {
                        ImageView labelIcon = thisHolder.getLabelIcon();
                        labelIcon.setImageDrawable(DialogUtils.getDrawable(labelIcon.getContext(), com.fenlerel.filemano.R.drawable.ic_check_selection));
                    }
                }
            }
        }
        // The pending focus position is consumed once its row has been bound.
        if (position == this.focusPosition) {
            this.focusPosition = -1;
        }
        // The active row is marked activated and takes focus each time it is bound; other rows keep
        // only their selection mark.
        thisHolder.itemView.setActivated(position == this.activePos || thisHolder.selected);
        if (position == this.activePos) {
            thisHolder.itemView.requestFocus();
        }
    }

    /**
     * The view type arrives as a layout id and is inflated directly; the new holder receives
     * click, long-click and touch events of its whole row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemLayoutId) {
        View itemView = inflater.inflate(itemLayoutId, parent, false);
        itemView.setDuplicateParentStateEnabled(false);
        EntryViewHolder vh = new EntryViewHolder(itemView, this);
        vh.itemView.setOnClickListener(vh);
        vh.itemView.setOnLongClickListener(vh);
        vh.itemView.setOnTouchListener(vh);
        return vh;
    }

    /**
     * Clears the holder's selection, entry and position so a reused holder starts unbound, and
     * detaches any thumbnail task so that task no longer refers to this holder.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        EntryViewHolder thisHolder = (EntryViewHolder) holder;
        thisHolder.entry.onBindViewHolder(thisHolder);
        thisHolder.selected = false;
        thisHolder.entry = null;
        thisHolder.position = -1;
        ThumbnailCache.ThumbnailTask task = thisHolder.thumbnailTask;
        if (task != null) {
            task.setHolder(null);
        }
    }
}
