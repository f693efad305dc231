/*
 * Fills a scrollable vertical popup list with one view per menu item and wires each row to click,
 * checked-change or switch-animation callbacks. Rows are inflated asynchronously, except ids in
 * the allowed set, which are inflated synchronously. beginSelection tracks finished rows on a
 * shared AtomicInteger. Once every row, including nested submenu controllers, has reported in, the
 * finish runnable calls the caller's callback and then arrangeItems. arrangeItems binds items to
 * their views, tidies separator visibility and chains focus through the accepted rows in a loop.
 * Item actions go through handleItemClick to the outer MenuActionListener. The hosting PopupWindow
 * is then dismissed, except for animated switches, which wait until their animation ends.
 */
package com.fenlerel.android.ui.tworowsmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.SwitchCompatOS;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.constants.Tables;
import app.share.picker.ViewUtils;
import app.layout.AsyncViewInflater;
import app.layout.SyncViewInflater;
import app.layout.ViewInflater;
import app.menu.BaseMenu;
import app.menu.MenuItemImpl2;
import app.menu.overflow.LatchRunnable;
import app.menu.overflow.MenuActionListener;
import app.menu.overflow.OverflowMenuView;
import app.menu.overflow.OverflowMenuView.ItemTag;
import app.menu.overflow.PopupMenuToolbarListener;
import app.menu.overflow.SelectionModeController;
import app.menu.overflow.ToolbarInvalidateRunnable;
import app.tworows.menu.popup.MSTwoRowsPopupMenu;
import com.fenlerel.office.util.DialogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class PopupMenuMSTwoRowsToolbar extends ScrollView implements View.OnClickListener, SelectionModeController, CompoundButton.OnCheckedChangeListener, SwitchCompatOS.AnimationEndListener {

    public static final int NO_VALUE = 0;
    public int itemLayoutRes;
    public LinearLayout container;
    public MenuActionListener listener;
    public MSTwoRowsPopupMenu menu;

    /**
     * These are stored inverted by setAllItemsEnabled and setAllItemsFocusable. They only take
     * effect on the next arrangeItems pass, which hands them to bindMenuItemView.
     */
    public boolean allItemsDisabled;
    public boolean allItemsUnfocusable;

    public PopupMenuMSTwoRowsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Tables.secondaryIds);
        // Field initialisers run before this body, so when an attribute is absent withLabels falls
        // back to true, backgroundRes to 0 and itemLayoutRes to NO_VALUE.
        itemLayoutRes = styledAttributes.getResourceId(2, NO_VALUE);
        withLabels = styledAttributes.getBoolean(26, withLabels);
        backgroundRes = styledAttributes.getResourceId(1, backgroundRes);
        tintIcons = styledAttributes.getBoolean(3, false);
        styledAttributes.recycle();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A ScrollView may hold only one child, so it is cleared and given just the vertical
        // container that every row is later appended to.
        removeAllViews();
        container = (LinearLayout)layoutInflater.inflate(R.layout.mstrt_linear_layout, this, false);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public synchronized int beginSelection(BaseMenu menu, @Nullable Runnable runWhenFilled, final Collection<Integer> allowInflater) {
        Context context = getContext();
        final AsyncViewInflater viewInflater = new AsyncViewInflater(context);
        final SyncViewInflater syncInflater = new SyncViewInflater(context);

        final BaseMenu finalMenu = menu;
        int count = menu.size();
        // Starts at the item count and is shared, together with finish, with runAfterCount and
        // with each LatchRunnable handed to a nested controller.
        AtomicInteger remaining = new AtomicInteger(count);
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                // The caller's callback runs first, then the whole menu is arranged once every row
                // exists.
                if (runWhenFilled != null) {
                    runWhenFilled.run();
                }
                arrangeItems(finalMenu);
            }
        };

        for (int i = 0; i < count; ++i) {

            final MenuItemImpl2 item = menu.getItemAt(i);
            int layoutRes = itemLayoutRes;
            // Separators always use their own layout, whatever itemLayoutRes says.
            if (item.getItemId() == R.id.separator) {
                layoutRes = R.layout.mstrt_popup_item_separator;
            }
            // Ids in allowInflater get the synchronous inflater and pass the match-all set down to
            // a nested controller. Other items are inflated asynchronously and pass allowInflater
            // on unchanged.
            Collection<Integer> matchers = allowInflater;
            if (allowInflater.contains(item.getItemId())) {
                matchers = TwoRowMenuHelper.matchAllSet;
            }

            ViewInflater inflater = viewInflater;
            if (allowInflater.contains(item.getItemId())) {
                inflater = syncInflater;
            }
            final Collection<Integer> finalMatchers = matchers;

            OverflowMenuView.inflateMenuItem(item, context, inflater, container, layoutRes, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    boolean autoCount = true;
                    // A submenu row that is itself a selection controller fills itself
                    // recursively. Its LatchRunnable carries this row's share of the count, so
                    // autoCount is cleared to keep the row from being counted twice.
                    if (item.hasSubMenu() && view instanceof SelectionModeController) {
                        autoCount = false;
                        SelectionModeController selectionMode = (SelectionModeController) view;
                        selectionMode.setListener(itemListener);
                        // The nested controller receives this toolbar's own idSet, so both work
                        // from the same selection set.
                        selectionMode.restoreSelection(idSet);
                        BaseMenu pendingSubMenu = (BaseMenu) item.getSubMenu();
                        selectionMode.beginSelection(pendingSubMenu, new LatchRunnable(remaining, finish), finalMatchers);
                    }

                    ItemTag tag = new ItemTag();
                    tag.view = view;

                    // Separators and non-label views get no listener and no icon.
                    if (OverflowMenuView.isLabelView(view) && item.getItemId() != R.id.separator) {
                        // An animated switch registers for both animation end and checked change;
                        // handling waits for the animation.
                        if (view instanceof SwitchCompatOS) {
                            ((SwitchCompatOS) view).setOnAnimationEndListener(PopupMenuMSTwoRowsToolbar.this);
                        }
                        // Animated switches report through checked-change rather than click. Handling
                        // waits until onSwitchCompatAnimationFinished.
                        if (view instanceof SwitchCompatOS) {
                            ((SwitchCompat) view).setOnCheckedChangeListener(PopupMenuMSTwoRowsToolbar.this);
                        } else {
                            view.setOnClickListener(PopupMenuMSTwoRowsToolbar.this);
                        }
                        applyItemIcon(view, item.getIcon(), null);
                    }

                    // The view id becomes the item id so handleItemClick can find the item again
                    // through menu.findItem(view.getId()). Separators keep the id from their
                    // layout.
                    if (item.getItemId() != R.id.separator) {
                        view.setId(item.getItemId());
                    }

                    // Rows are appended in the order their inflation finishes. The tag links each
                    // item to its view for arrangeItems.
                    container.addView(view);
                    item.setTag(tag);
                    if (item.isVisible()) {
                        ViewUtils.show2(view);
                    } else {
                        ViewUtils.hideGone(view);
                    }
                    if (autoCount) {
                        OverflowMenuView.runAfterCount(remaining, finish);
                    }
                }
            });

        }

        // Always returns NO_VALUE; completion is signalled only through runWhenFilled.
        return NO_VALUE;
    }

    @SuppressLint("RtlHardcoded")
    public final void applyItemIcon(View view, Drawable drawable, Drawable premiumDrawable) {
        // startTransition(0) makes a transition in the current state jump straight to its end
        // image instead of animating.
        if (drawable instanceof StateListDrawable) {
            Drawable current = ((StateListDrawable) drawable).getCurrent();
            if (current instanceof TransitionDrawable) {
                ((TransitionDrawable) current).startTransition(0);
            }
        }

        // SRC_IN with white replaces the icon's colours while keeping its alpha.
        if (tintIcons && drawable != null) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        if (backgroundRes != 0) {
            Drawable background = DialogUtils.getDrawable(backgroundRes);
            // Gravity LEFT keeps the bitmap at its own size on the left of the layer instead of
            // stretching it over the background.
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setGravity(Gravity.LEFT);
            }
            // LayerDrawable draws in array order, so the background sits underneath the icon.
            drawable = new LayerDrawable(new Drawable[] {background, drawable});
        }

        if (view instanceof TextView) {

            // The icon goes on the start side and the premium drawable on the end side: right and
            // left under RTL, left and right otherwise.
            if (getContext().getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(premiumDrawable, null, drawable, null);
            } else {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, premiumDrawable, null);
            }
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
            if (view instanceof ImageViewWithBadge) {
                ((ImageViewWithBadge) view).setPremiumBadge(premiumDrawable);
            }
        }
    }

    @Override
    public void endSelection() {
        updateMenu(true);
    }

    @Override
    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    public PopupWindow popupWindow;
    /**
     * Rows and nested controllers report through this wrapper. It forwards to the outer listener,
     * then dismisses the popup unless the view is an animated switch, which dismisses after its
     * animation.
     */
    public MenuActionListener itemListener = new MenuActionListener() {
        @Override
        public void populateMenu(Menu menu, int resourceId) {
            if(listener != null) {
                listener.populateMenu(menu, resourceId);
            }
        }

        @Override
        public void onMenuItemAction(MenuItem item, View view) {
            if (listener != null) {
                listener.onMenuItemAction(item, view);
            }
            if (!(view instanceof SwitchCompatOS)) {
                post(dismissRunnable);
            }
        }
    };
    public HashSet<Integer> idSet = new HashSet<>();


    public void updateMenu(boolean force) {
        // Does nothing unless force is true; an exception from populating or arranging is logged,
        // not thrown.
        if (!force) return;
        try {
            if (menu == null || itemListener == null) {
                return;
            }
            itemListener.populateMenu(menu, -1);
            arrangeItems(menu);

        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    public void arrangeItems(BaseMenu menu) {
        int count = menu.size();
        PopupMenuToolbarListener visibleCallback = new PopupMenuToolbarListener(this);

        // Every item is bound first, so the separator passes below see each item's current
        // visibility.
        for (int i = 0; i < count; ++i) {
            MenuItemImpl2 item = menu.getItemAt(i);
            OverflowMenuView.bindMenuItemView(item, withLabels, visibleCallback, allItemsDisabled, allItemsUnfocusable, false);
        }

        // first cycle for separators.
        MenuItemImpl2 lastSepIt = null;
        // Walks forward. The first separator after a visible item, or at the start, is made
        // visible. A further separator reached with no visible item in between hides the previous
        // one and leaves its own visibility as it is. For [A, S1, S2, B], S1 is shown, then hidden
        // when S2 is reached.
        for (int i = 0; i < count; ++i) {
            MenuItemImpl2 item = menu.getItemAt(i);

            if (item.getItemId() == R.id.separator) {
                if (lastSepIt == null) {
                    item.setVisible(true);
                    lastSepIt = item;
                } else {
                    lastSepIt.setVisible(false);
                    lastSepIt = item;
                }

            } else if (item.isVisible()) {
                lastSepIt = null;
            }
        }

        // second cycle to hide a separator at the end.
        for (int i = count - 1; i >= 0; --i) {
            // Walks back from the end and stops at the first visible item or separator. For [A, S,
            // B] with B hidden, S is hidden; if B is visible the loop stops at B and S stays.
            MenuItemImpl2 item = menu.getItemAt(i);
            if(item.getItemId() == R.id.separator) {
                item.setVisible(false);
                break;
            } else if(item.isVisible()) break;
        }

        View leftParent = null;
        View firstLeft = null;
        View newView = null;
        // third cycle for vertical links.
        for (int i = 0; i < count; ++i) {
            // A row is accepted when its view is visible and either focusable or a nested
            // controller. Each accepted row is linked to the next one in menu order.
            MenuItemImpl2 item = menu.getItemAt(i);
            ItemTag itemTag = (ItemTag) item.getTag();
            boolean accepted = false;
            if (itemTag != null && itemTag.view != null) {
                if(itemTag.view.getVisibility() == VISIBLE && (itemTag.view instanceof SelectionModeController || itemTag.view.isFocusable())) {
                    accepted = true;
                }
            }
            if(accepted && leftParent == null) {
                leftParent = itemTag.view;
                firstLeft = leftParent;
            } else if(accepted && leftParent != null) {
                newView = itemTag.view;
                OverflowMenuView.linkFocusRows(leftParent, newView);
                leftParent = newView;
            }
        }

        // Links the last linked row back to the first so focus wraps around the list.
        OverflowMenuView.linkFocusRows(newView, firstLeft);

        // Posted, so invalidation runs after the current pass has finished changing visibility.
        post(new ToolbarInvalidateRunnable(this));
    }

    @Override
    public void restoreSelection(Collection<? extends Integer> selection) {

    }

    @Override
    public void setAllItemsEnabled(boolean enabled) {
        this.allItemsDisabled = !enabled;
    }

    @Override
    public void setAllItemsFocusable(boolean focusable) {
        this.allItemsUnfocusable = !focusable;
    }

    public final void handleItemClick(View view) {
        if (menu == null) {
            return;
        }

        // A disabled CompoundButton has already toggled itself, so its check state is flipped back
        // and no action is taken.
        if (!ViewUtils.isEnabledInHierarchy(view)) {
            if (view instanceof CompoundButton) {
                CompoundButton switchView = (CompoundButton) view;
                switchView.setChecked(!switchView.isChecked());
            }
            return;
        }

        int itemId = view.getId();
        final MenuItemImpl2 item = menu.findItem(itemId);

        // If the button already shows the item's checked state, for example both checked, there is
        // nothing to change and no update is dispatched.
        if (view instanceof CompoundButton && item != null && item.isCheckable() && ((CompoundButton) view).isChecked() == item.isChecked()) {
            return;
        }

        try {
            if (!isEnabled() || !OverflowMenuView.isLabelView(view)) {
                return;
            }

            // The dismissal is posted, so it runs after the dispatch below; switches are dismissed
            // from onSwitchCompatAnimationFinished instead.
            if (!(view instanceof SwitchCompatOS)) {
                post(dismissRunnable);
            }

            if (item != null) {
                OverflowMenuView.dispatchItemUpdate(item, view, itemListener, idSet, this);
                // The clicked view is remembered as the pending one.
                pendingView = view;
            } else if (view instanceof CompoundButton) {
                ((CompoundButton) view).setChecked(false);
            }
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    public boolean withLabels = true;
    public boolean tintIcons = false;
    public int backgroundRes;

    @Override
    public void onClick(View v) {
        handleItemClick(v);
    }

    /**
     * Does nothing while no PopupWindow has been set.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };

    public View pendingView;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only records the switch; the action runs when its animation ends.
        pendingView = buttonView;
    }

    @Override
    public void onSwitchCompatAnimationFinished(View view) {
        // Acts only on the switch whose checked state last changed. handleItemClick dispatches the
        // item, and the dismissal that it skips for switches happens here.
        if (pendingView != null && pendingView == view) {
            handleItemClick(view);
            post(dismissRunnable);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, every row is measured and the widest one sets an exact width that
        // also becomes each row's minimum. Rows of 120, 200 and 160 px all become 200 px wide.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int mw = 0;
            int count = container.getChildCount();

            for (int i = 0; i < count; ++i) {
                container.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
                mw = Math.max(mw, container.getChildAt(i).getMeasuredWidth());
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY);

            for (int i = 0; i < count; ++i) {
                container.getChildAt(i).setMinimumWidth(mw);
            }

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

}
