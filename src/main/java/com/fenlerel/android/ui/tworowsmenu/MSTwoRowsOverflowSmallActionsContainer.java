/*
 * A single horizontal row of menu item views built from a BaseMenu. beginSelection inflates one
 * view per item: items whose id is in the selection are inflated synchronously and the rest
 * asynchronously. Each inflation callback wires the click handler and icon and starts a nested
 * container for a submenu item, and a shared counter with finishRunnable decides when onFinished
 * runs. endSelection comes afterwards; it binds every item with the enabled and focus flags and
 * links focus between visible items in a loop. Clicks are looked up by view id and dispatched,
 * together with selectedIds, to the listener.
 */
package com.fenlerel.android.ui.tworowsmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import app.constants.Tables;
import app.share.picker.ViewUtils;
import app.layout.AsyncViewInflater;
import app.layout.SyncViewInflater;
import app.layout.ViewInflater;
import app.menu.BaseMenu;
import app.menu.MenuItemImpl2;
import app.menu.overflow.BarrierRunnable;
import app.menu.overflow.ContainerItemListener;
import app.menu.overflow.MenuActionListener;
import app.menu.overflow.OverflowMenuView;
import app.menu.overflow.SelectionModeController;
import app.menu.overflow.ViewPositionLookup;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class MSTwoRowsOverflowSmallActionsContainer extends LinearLayout
        implements SelectionModeController, View.OnClickListener, ViewPositionLookup {

    /**
     * Menu index whose inflated view becomes firstView.
     */
    public static final int INITIAL_ROW = 0;

    public MenuActionListener listener;
    public LinearLayout rowContainer;
    public BaseMenu menu;
    public boolean showLabels = true;
    public boolean useBackgroundDrawable = false;
    public boolean tintIcons = false;
    public int menuStyle;
    public boolean allItemsDisabled;
    /**
     * Selected item ids. restoreSelection adds to this set, and it is passed to submenus and to
     * dispatchItemUpdate.
     */
    public HashSet<Integer> selectedIds = new HashSet<>();
    public View firstView;
    public View lastView;
    public boolean itemsNotFocusable;
    /**
     * Holds only the most recently inflated submenu container, so selection and the listener are
     * forwarded to that one alone.
     */
    public SelectionModeController subContainer;

    public MSTwoRowsOverflowSmallActionsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indices are positions in Tables.secondaryIds; defaults come from the field
        // initializers, and tintIcons defaults to false.
        TypedArray ta = context.obtainStyledAttributes(attrs, Tables.secondaryIds);
        menuStyle = ta.getResourceId(2, 0);
        showLabels = ta.getBoolean(26, showLabels);
        useBackgroundDrawable = ta.getBoolean(4, useBackgroundDrawable);
        tintIcons = ta.getBoolean(3, false);
        ta.recycle();
        // The container is its own row, so item views are added directly to it.
        rowContainer = this;
        this.setBaselineAligned(false);
        rowContainer.setOrientation(LinearLayout.HORIZONTAL);
        removeAllViews();
        // get scaled slop
        ViewConfiguration screenConfiguration = ViewConfiguration.get(getContext());
        int scaledTouchSlop = screenConfiguration.getScaledTouchSlop();
    }

    @Override
    public View findViewAt(int position) {
        // The position is ignored; the view recorded as last is returned.
        return lastView;
    }

    @Override
    public void restoreSelection(Collection<? extends Integer> selectedItems) {
        // Merges the ids into the stored set rather than replacing it.
        selectedIds.addAll(selectedItems);
        if (subContainer != null)
            subContainer.restoreSelection(selectedItems);
    }

    @Override
    public int beginSelection(BaseMenu menu, @Nullable final Runnable onFinished, Collection<Integer> selection) {
        this.menu = menu;

        final Context context = getContext();
        final AsyncViewInflater asyncInflater = new AsyncViewInflater(context);
        final SyncViewInflater syncInflater = new SyncViewInflater(context);
        final int count = menu.size();
        // Starts at one count per item callback.
        final AtomicInteger remaining = new AtomicInteger(count);
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                // when all children have been processed
                if (onFinished != null)
                    onFinished.run();
            }
        };
        for (int i = 0; i < count; i++) {
            final int index = i;
            final MenuItemImpl2 item = menu.getItemAt(i);
            // For a selected item, its submenu receives matchAllSet instead of the caller's
            // selection, and its view is inflated synchronously.
            Collection<Integer> itSel = selection.contains(item.getItemId()) ? TwoRowMenuHelper.matchAllSet : selection;
            ViewInflater picked = selection.contains(item.getItemId()) ? syncInflater : asyncInflater;
            final Collection<Integer> finalItSel = itSel;
            OverflowMenuView.inflateMenuItem(item, context, picked, rowContainer, menuStyle, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    // firstView and lastView follow the menu index, not the order in which
                    // callbacks finish.
                    if (index == INITIAL_ROW) {
                        firstView = view;
                    }
                    if (index == (count - 1)) {
                        lastView = view;
                    }
                    // The counter gains one for the nested container. That extra count is balanced
                    // by the BarrierRunnable handed to the nested container, which shares
                    // remaining and finishRunnable.
                    if (item.hasSubMenu() && view instanceof SelectionModeController) {
                        // submenu
                        SelectionModeController scmnu = (SelectionModeController) view;
                        remaining.incrementAndGet();
                        scmnu.setListener(listener);
                        subContainer = scmnu;
                        scmnu.restoreSelection(selectedIds);
                        scmnu.beginSelection((BaseMenu) item.getSubMenu(), new BarrierRunnable(remaining, finishRunnable), finalItSel);
                    }
                    OverflowMenuView.ItemTag tag = new OverflowMenuView.ItemTag();
                    tag.view = view;
                    view.setOnClickListener(MSTwoRowsOverflowSmallActionsContainer.this);
                    // No badge is passed, so an ImageViewWithBadge item has its badge cleared.
                    applyIcon(view, item.getIcon(), null);
                    // The view id equals the item id; onClick relies on this to find the item.
                    view.setId(item.getItemId());
                    rowContainer.addView(view);
                    if (item.isVisible()) {
                        ViewUtils.show2(view);
                    } else {
                        ViewUtils.hideGone(view);
                    }
                    // The tag links the item to its view. endSelection reads it and skips items
                    // whose callback has not run yet.
                    item.setTag(tag);
                    // barrier
                    OverflowMenuView.runAfterCount(remaining, finishRunnable);
                }
            });
        }
        // Returns 0 whatever the menu holds.
        return 0;
    }

    @Override
    public View findViewForPosition(int position) {
        return firstView;
    }

    @Override
    public int getRows() {
        // All items sit in one horizontal row.
        return 1;
    }

    @Override
    public void endSelection() {
        ContainerItemListener listener = new ContainerItemListener(this);
        int c = menu.size();
        // refresh all
        for (int i = 0; i < c; i++) {
            MenuItemImpl2 item = menu.getItemAt(i);
            // perform #2 bind
            OverflowMenuView.bindMenuItemView(item, showLabels, listener,
                    allItemsDisabled, itemsNotFocusable, false);
        }
        // setup focus links
        View lastFocusable = null;
        View firstFocusable = null;
        View previousFocusable = null;
        for (int i = 0; i < c; i++) {
            MenuItemImpl2 item = menu.getItemAt(i);
            OverflowMenuView.ItemTag tag = (OverflowMenuView.ItemTag) item.getTag();
            if (tag == null)
                continue;
            // A view that is a selection controller counts even when it is not focusable, so focus
            // can pass into the nested row.
            boolean canFocusCurrent = tag != null &&
                    tag.view != null &&
                    tag.view.getVisibility() == VISIBLE &&
                    (tag.view instanceof SelectionModeController
                            // if it's a selection controller we will allow propagation
                            || tag.view.isFocusable());

            // Example: A is visible and focusable, B is gone and C is visible and focusable. Then
            // first is A, A is linked to C, last is C, and the final call links C back to A. With
            // only one focusable view, lastFocusable stays null and lastView ends up null.
            if (canFocusCurrent && previousFocusable == null) {
                // no previous focusable
                firstFocusable = previousFocusable = tag.view;
            } else if (canFocusCurrent) {
                // link with previous focusable
                lastFocusable = tag.view;
                OverflowMenuView.linkFocusRows(previousFocusable, lastFocusable);
                previousFocusable = lastFocusable;
            }
        }
        // link the last focusable back to the first one
        OverflowMenuView.linkFocusRows(lastFocusable, firstFocusable);
        this.firstView = firstFocusable;
        this.lastView = lastFocusable;
    }

    public final void applyIcon(View view, Drawable value, Drawable value2) {
        // startTransition(0) moves a transition shown by the current state straight to its end
        // drawable.
        if (value instanceof StateListDrawable) {
            Drawable currentDrawable = ((StateListDrawable) value).getCurrent();
            if (currentDrawable instanceof TransitionDrawable) {
                ((TransitionDrawable) currentDrawable).startTransition(0);
            }
        }
        if (tintIcons && value != null) {
            // SRC_IN recolors every opaque pixel white and keeps the drawable's alpha.
            value.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        if (view instanceof TextView) {
            if (useBackgroundDrawable) {
                // Center gravity stops a bitmap background from being stretched over the whole
                // view.
                if (value instanceof BitmapDrawable)
                    ((BitmapDrawable) value).setGravity(Gravity.CENTER);
                view.setBackground(value);
            } else {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
                        value, null, null, null);
            }
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(value);
            if (view instanceof ImageViewWithBadge) {
                ((ImageViewWithBadge) view).setPremiumBadge(value2);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A disabled container ignores all clicks.
        if (!isEnabled())
            return;
        int id = view.getId();
        // The lookup uses the id set in beginSelection. A ToggleButton with no matching item is
        // reset to unchecked.
        MenuItemImpl2 item = menu.findItem(id);
        if (item != null) {
            OverflowMenuView.dispatchItemUpdate(item, view, listener, selectedIds, this);
        } else if (view instanceof ToggleButton) {
            ((ToggleButton) view).setChecked(false);
        }
    }

    @Override
    public void setAllItemsEnabled(boolean value) {
        // Stored inverted and read by endSelection when it binds the items.
        allItemsDisabled = !value;
    }

    @Override
    public void setAllItemsFocusable(boolean value) {
        itemsNotFocusable = !value;
    }

    @Override
    public void setListener(MenuActionListener listener) {
        this.listener = listener;
        // Forwarded so the nested row reports actions to the same listener.
        if (subContainer != null)
            subContainer.setListener(listener);
    }

}
