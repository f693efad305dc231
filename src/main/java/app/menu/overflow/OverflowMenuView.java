/*
 * A horizontally scrolling bar that shows one view per menu item and keeps each view in step with
 * its item. beginSelection inflates the item views, synchronously or asynchronously, and stores
 * each one in an ItemTag on its item. When the last inflation finishes, it runs the caller's
 * callback and then layoutItems. layoutItems syncs every view through bindMenuItemView, then
 * chains left/right focus through the visible focusable views with linkFocusRows. Clicks on label
 * views go through dispatchItemUpdate, which allows one action per 300 ms using static timestamps
 * shared by every instance; onInterceptTouchEvent reads the same timestamps. Left and right fade
 * gradients are rebuilt from the captured background colour whenever scroll or size changes.
 */
package app.menu.overflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.tworowsmenu.ToggleButtonWithTooltip;
import com.fenlerel.android.ui.tworowsmenu.TwoRowMenuHelper;
import com.fenlerel.filemano.R;

import app.layout.AsyncViewInflater;
import app.layout.SyncViewInflater;
import app.layout.ViewInflater;
import app.menu.BaseMenu;
import app.menu.CachedMenu;
import app.menu.MenuItemImpl2;
import app.share.picker.MarkerX;
import app.share.picker.ViewUtils;
import app.tworows.menu.popup.MSTwoRowsMenuItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class OverflowMenuView extends HorizontalScrollView implements
	SelectionModeController, ViewPositionLookup, View.OnClickListener, View.OnLongClickListener {

	/**
	 * linkFocusRows treats any view that is not a ViewPositionLookup as NO_ROW + 1 rows, that is,
	 * a single row.
	 */
	public static final int NO_ROW = 0;

	/**
	 * Used by bindMenuItemView when an icon refresh is due: isItemAccepted filters the view, then
	 * onItemAction applies the item's icon to it.
	 */
	public interface ItemActionListener {
		public boolean isItemAccepted(View itemview);

		public void onItemAction(View itemview, MenuItem item);
	}

	public CachedMenu menu;
	public MenuActionListener listener;
	public SelectionMarker toolbar;
	/**
	 * Wall-clock time from System.currentTimeMillis, recorded on every onTouchEvent. This is a
	 * different time base from the static throttle timestamps, which use SystemClock.uptimeMillis.
	 */
	public long lastTouchEventTime;
	public MarkerX dragCallback;
	/**
	 * When non-null, it is notified on each ACTION_DOWN and ACTION_UP that reaches onTouchEvent.
	 */
	public SelectionObserver outsideHideManager;

	/**
	 * Both flags store the negation of the value given to setAllItemsEnabled and
	 * setAllItemsFocusable. They reach the item views only on the next layoutItems call.
	 */
	public boolean allItemsDisabled;
	public boolean allItemsUnfocusable;

	public void setOutsideHideManager(SelectionObserver outsideHideManager) {
		this.outsideHideManager = outsideHideManager;
	}

	public long getLastTouchEventTimeStamp() {
		return lastTouchEventTime;
	}

	public SelectionMarker getToolbar() {
		return toolbar;
	}

	public void setToolbar(SelectionMarker toolbar) {
		this.toolbar = toolbar;
	}

	public void setViewDragDispatchCallback(MarkerX callback) {
		this.dragCallback = callback;
	}

	public void setMenu(CachedMenu menu) {
		this.menu = menu;
	}

	@Nullable
	public CachedMenu getSpecialMenu() {
		return null;
	}

	/**
	 * Forwards only real changes; a call with the current visibility does nothing.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility != this.getVisibility()) {
			super.setVisibility(visibility);
		}
	}

	protected OverflowMenuView() {
		super(null);
	}

	public OverflowMenuView(Context context) {
		super(context);
	}

	public OverflowMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Works in two passes over the same items. The first syncs each tagged view to its item's
	 * state. The second walks the items in menu order and links consecutive visible, focusable
	 * views into a focus ring.
	 */
	public void layoutItems(final BaseMenu theMenu, final boolean forceSync) {
		int count = theMenu.size();

		// Accepts only TextView or ImageView views, and sets their icon from the item through
		// setItemIcon.
		ItemActionListener imageChanger = new ItemActionListener() {
			@Override
			public void onItemAction(View itemview, MenuItem item) {
				setItemIcon(itemview, ((MenuItemImpl2) item).getIcon());
			}

			@Override
			public boolean isItemAccepted(View itemview) {
				return isLabelView(itemview);
			}
		};

		for (int i = 0; i < count; i++) {
			MenuItemImpl2 item = theMenu.getItemAt(i);
			bindMenuItemView(item, false, imageChanger, allItemsDisabled, allItemsUnfocusable, forceSync);
		}

		// last stays null unless at least two views qualify. With zero or one qualifying view, the
		// closing linkFocusRows(last, first) call returns at once.
		View last = null;
		View first = null;
		View previous = null;
		for (int i = 0; i < count; i++) {
			MenuItemImpl2 item = theMenu.getItemAt(i);
			boolean focusable = false;
			// Items not yet inflated have no ItemTag and are skipped here.
			ItemTag tag = (ItemTag) item.getTag();
			if (tag != null && tag.view != null) {
				if (tag.view.getVisibility() == VISIBLE) {
					// A SelectionModeController view qualifies even when it is not itself
					// focusable.
					if (tag.view instanceof SelectionModeController || tag.view.isFocusable()) {
						focusable = true;
					}
				}
			}
			// Example: visible focusable views A, B and C give the links A→B and B→C in the loop,
			// then C→A from the closing call.
			if (focusable && previous == null) {
				first = previous = tag.view;
			} else if (focusable && previous != null) {
				last = tag.view;
				linkFocusRows(previous, last);
				previous = last;
			}
		}

		// connect the borders back
		linkFocusRows(last, first);

		removeCallbacks(null);
		postDelayed(null, 20L);
	}

	/**
	 * Does nothing for an item without an ItemTag. Otherwise it syncs visibility and clears the
	 * explicit focus targets. For visible items it also updates enabled state, focusability, icon,
	 * title, tooltip, alpha and checked state. A SelectionModeController view always receives the
	 * global flags and endSelection, whether visible or hidden. listener must be non-null whenever
	 * an icon refresh is triggered.
	 */
	public static void bindMenuItemView(MenuItemImpl2 item, final boolean animatedTransitions, final ItemActionListener listener, final boolean allItemsDisabled,
                                  final boolean allItemsUnfocusable, final boolean forceSync) {
		ItemTag tag = (ItemTag) item.getTag();
		if (tag != null) {
			View view = tag.view;
			boolean refreshIcon = false;

			// An INVISIBLE view counts as hidden. For a hidden item it is left INVISIBLE; for a
			// visible item it becomes VISIBLE.
			boolean itemVisible = view.getVisibility() == VISIBLE;
			if (itemVisible != item.isVisible()) {
				if (item.isVisible()) {
					showView(view);
				} else {
					hideView(view);
				}
			}

			// Focus targets are reset here so that the linkFocusRows pass in layoutItems, which
			// runs after this, starts clean. Items that are now hidden keep no stale links.
			view.setNextFocusDownId(View.NO_ID);
			view.setNextFocusUpId(View.NO_ID);
			view.setNextFocusLeftId(View.NO_ID);
			view.setNextFocusRightId(View.NO_ID);

			if (item.isVisible()) {
				boolean enableChanged = view.isEnabled() != item.isEnabled();

				if (item instanceof MSTwoRowsMenuItem) {
					MSTwoRowsMenuItem twoRowsMenuItem = (MSTwoRowsMenuItem) item;
				}

				// allItemsDisabled forces this branch on every bind. Example: item enabled, view
				// enabled, allItemsDisabled true gives shouldBeEnabled false, so the view is
				// disabled and its icon refreshed.
				if (enableChanged || allItemsDisabled) {
					boolean shouldBeEnabled = !allItemsDisabled && item.isEnabled();
					if (view.isEnabled() != shouldBeEnabled) {
						view.setEnabled(shouldBeEnabled);
					}
					refreshIcon = true;
				}

				// Separators and SelectionModeController views keep their own focusability; the
				// controller receives the flag further down instead.
				if (!(view instanceof SelectionModeController || item.getItemId() == R.id.separator)) {
					view.setFocusable(!allItemsUnfocusable);
				}

				// The changed flag is consumed here, so a changed icon is applied once rather than
				// on every bind.
				if (item.isIconChanged()) {
					item.clearIconChanged();
					refreshIcon = true;
				}

				if (refreshIcon && listener.isItemAccepted(view)) {
					listener.onItemAction(view, item);
				}

				boolean hasTooltip = view instanceof ToggleButtonWithTooltip;
				if (hasTooltip) {
					ToggleButtonWithTooltip toggleButtonWithTooltip = (ToggleButtonWithTooltip) view;
					// Any badge on a tooltip button is cleared on every bind of a visible item.
					toggleButtonWithTooltip.setPremiumBadge(null);
				}
				// forceSync rewrites the title even when it has not changed. The changed flag is
				// cleared afterwards either way.
				if ((item.isTitleChanged() || forceSync) && view instanceof TextView) {
					CharSequence title = item.getTitle();
					TextView text = (TextView) view;
					text.setText(title, TextView.BufferType.SPANNABLE);
					if (text instanceof ToggleButton) {
						ToggleButton button = (ToggleButton) text;
						button.setTextOn(title);
						button.setTextOff(title);
					}
					text.setContentDescription(title);
					if (hasTooltip) {
						CharSequence condensedTitle = item.getTitleCondensed();
						((ToggleButtonWithTooltip) view).setTooltipText(condensedTitle != null || title == null ? condensedTitle : title);
					}
					item.clearTitleChanged();
				}

				// Alpha changes only when animatedTransitions is true; layoutItems passes false,
				// so alpha is left as it is there. Disabled items drop to about 30% opacity.
				if (animatedTransitions && (enableChanged || allItemsDisabled)) {
					float alpha = 1;
					if (allItemsDisabled || !item.isEnabled()) {
						alpha = 0.298f;
					}
					view.setAlpha(alpha);
				}

				syncChecked(view, item);
			}

			// Runs for hidden items too, so nested controllers always get the current global flags
			// and end any selection in progress.
			if (view instanceof SelectionModeController) {
				SelectionModeController controller = (SelectionModeController) view;
				controller.setAllItemsEnabled(!allItemsDisabled);
				controller.setAllItemsFocusable(!allItemsUnfocusable);
				controller.endSelection();
			}
		}
	}

	@Override
	public void setAllItemsEnabled(boolean enabled) {
		allItemsDisabled = !enabled;
	}

	@Override
	public void setAllItemsFocusable(boolean allItemsFocusable) {
		this.allItemsUnfocusable = !allItemsFocusable;
	}

	public static void hideView(View view) {
		if (view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	public static void showView(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * CompoundButton flips its checked state before onClick runs. For a view that is disabled in
	 * its hierarchy, that flip is undone and the click is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (!ViewUtils.isEnabledInHierarchy(view)) {
			if (view instanceof CompoundButton) {
				CompoundButton icon = (CompoundButton) view;
				icon.setChecked(!icon.isChecked());
			}
			return;
		}

		try {
			if (!isEnabled()) {
				return;
			}

			// The view id equals the item id, set in beginSelection. A fresh empty skip set means
			// the 300 ms throttle applies to every click.
			if (isLabelView(view)) {
				int id = view.getId();
				MenuItemImpl2 menuItem = menu.findItem(id);
				if (menuItem != null) {
					dispatchItemUpdate(menuItem, view, listener, new HashSet<Integer>(), this);
					return;
				}
				if (menuItem != null) {
					dispatchItemUpdate(menuItem, view, listener, new HashSet<Integer>(), this);
					return;
				}

				// When no menu item matches the view, the toggle is reset to unchecked.
				if (view instanceof CompoundButton) {
					((CompoundButton) view).setChecked(false);
				}
			}
		} catch (Exception e) {
			Debug.logException(e);
		}
	}

	/**
	 * Shared by all instances and measured with SystemClock.uptimeMillis, the same time base as
	 * MotionEvent.getEventTime. lastActionTime is set just before the listener runs and
	 * lastInvokeTime just after it returns. Touches falling between the two are swallowed by
	 * onInterceptTouchEvent.
	 */
	public static long lastActionTime = 0;
	public static long lastInvokeTime = 0;

	/**
	 * idsToSkip must be non-null whenever listener is. Listed ids bypass the throttle. If nothing
	 * was invoked, including when the listener throws first, controller's selection is ended.
	 */
	public static void dispatchItemUpdate(MenuItemImpl2 item, View targetView, MenuActionListener listener,
									HashSet<Integer> idsToSkip, SelectionModeController controller) {
		boolean notInvoked = true;

		// The item follows the button's state only if it is checkable. For example, a button
		// toggled on for a non-checkable item sets the item unchecked.
		if (targetView instanceof CompoundButton) {
			item.setChecked(((CompoundButton) targetView).isChecked() && item.isCheckable());
		}

		// The throttle measures from lastInvokeTime, the end of the previous action. Example: an
		// action that returned at uptime 1000 blocks a click at 1250 (a gap of 250, not over 300),
		// while a click at 1301 goes through.
		if (listener != null) {
			try {
				if (idsToSkip.contains(item.getItemId())) {
					listener.onMenuItemAction(item, targetView);
					notInvoked = false;
				} else if ((SystemClock.uptimeMillis() - lastInvokeTime) > 300) {
					// ignore repeated actions within 300 ms of the previous one
					lastActionTime = SystemClock.uptimeMillis();
					listener.onMenuItemAction(item, targetView);
					lastInvokeTime = SystemClock.uptimeMillis();
					notInvoked = false;
				}
			} catch (Exception e) {
				Debug.logException(e);
			}
		} else {
			notInvoked = false;
		}

		if (notInvoked) {
			controller.endSelection();
		}
		// Runs after the listener so that any change the listener makes to the checked state shows
		// on the button.
		syncChecked(targetView, item);
	}

	/**
	 * Pushes the item's checked state onto a CompoundButton; a non-checkable item always shows as
	 * unchecked. Views of any other type are ignored.
	 */
	public static void syncChecked(final View targetView, final MenuItemImpl2 item) {
		if (targetView instanceof CompoundButton) {
			if (item.isCheckable()) {
				if (((CompoundButton) targetView).isChecked() != item.isChecked()) {
					((CompoundButton) targetView).setChecked(item.isChecked());
				}
			} else {
				if (((CompoundButton) targetView).isChecked()) {
					((CompoundButton) targetView).setChecked(false);
				}
			}
		}
	}

	/**
	 * Builds a horizontal LinearLayout with one view per item of theCls. Item ids listed in
	 * behavior are inflated synchronously and the rest asynchronously.
	 */
	@Override
	public synchronized int beginSelection(final BaseMenu theCls, @Nullable final Runnable onSelectionDoneCallback, Collection<Integer> behavior) {

		final Context context = getContext();
		LayoutInflater inflateMng = LayoutInflater.from(context);
		AsyncViewInflater asyncInflater = new AsyncViewInflater(context);
		SyncViewInflater syncInflater = new SyncViewInflater(context);
		final LinearLayout masterViewGroup = (LinearLayout) inflateMng.inflate(R.layout.mstrt_linear_layout, null, false);
		masterViewGroup.setBaselineAligned(false);
		masterViewGroup.setOrientation(LinearLayout.HORIZONTAL);
		// The background colour is captured only when the background is a ColorDrawable.
		// updateGradients does nothing while this value is 0.
		Drawable drawable = getBackground();
		if (drawable instanceof ColorDrawable) {
			backgroundColor = ((ColorDrawable) drawable).getColor();
		}

		final int count = theCls.size();
		// Each finished inflation decrements this counter through runAfterCount, so
		// onInflateFinished runs once, after the last item. Example: with 3 items the counter goes
		// 2, 1, 0, and the third completion runs the callback followed by layoutItems. With 0
		// items the callback never runs.
		final AtomicInteger lateCount = new AtomicInteger(count);
		final Runnable onInflateFinished = new Runnable() {
			@Override
			public void run() {
				if (onSelectionDoneCallback != null) {
					onSelectionDoneCallback.run();
				}
				layoutItems(theCls, false);
			}
		};
		boolean syncInflate = false;
		// Example: behavior = {A} with items A, separator, separator, B. A and both separators are
		// inflated synchronously; B is inflated asynchronously.
		for (int i = 0; i < count; i++) {
			final MenuItemImpl2 item = theCls.getItemAt(i);
			Integer key = item.getItemId();
			// separators that follow a synchronously inflated item are inflated synchronously too
			syncInflate = behavior.contains(key) || (syncInflate && item.getItemId() == R.id.separator);
			Collection<Integer> set = syncInflate ? TwoRowMenuHelper.matchAllSet : behavior;
			AsyncLayoutInflater.OnInflateFinishedListener onInflateFinishedListener = new AsyncLayoutInflater.OnInflateFinishedListener() {
				@Override
				public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
					if (item.hasSubMenu() && view instanceof SelectionModeController) {
						SelectionModeController controller = (SelectionModeController) view;
						lateCount.incrementAndGet();
						controller.setListener(null);
						throw null;
					}

					ItemTag tag = new ItemTag();
					tag.view = view;

					// Separator views get neither the item id nor a place in masterViewGroup.
					if (item.getItemId() == R.id.separator) {
						view.setEnabled(true);
						view.setFocusable(false);
					} else {
						// Only label views get this bar as click and long-click listener and an
						// initial icon.
						if (isLabelView(view)) {
							view.setOnLongClickListener(OverflowMenuView.this);
							view.setOnClickListener(OverflowMenuView.this);
							setItemIcon(view, item.getIcon());
						}
						// onClick and linkLeft/linkRight depend on this id matching the item id.
						view.setId(item.getItemId());
						masterViewGroup.addView(view);
					}

					if (item.isVisible()) {
						ViewUtils.show2(view);
					} else {
						ViewUtils.hideGone(view);
					}

					// The tag is set before the counter drops, so by the time layoutItems runs
					// every item has its view.
					item.setTag(tag);
					runAfterCount(lateCount, onInflateFinished);
				}
			};
			inflateMenuItem(item, context, syncInflate ? syncInflater : asyncInflater, masterViewGroup, 0, onInflateFinishedListener);
		}

		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		hideView(masterViewGroup);
		masterViewGroup.setTag(theCls);
		throw null;
	}

	/**
	 * Runs run only when the counter reaches exactly zero. Further decrements go negative and
	 * never fire it again.
	 */
	public static void runAfterCount(AtomicInteger cls, Runnable run) {
		if (cls.decrementAndGet() == 0) {
			run.run();
		}
	}

	/**
	 * Picks where the item's view comes from: the item's action-view layout id if it is non-zero,
	 * else an existing action view, else itemLayout through inflater. The wrapper listener fills
	 * in title, content description and tooltip, then forwards to onFinishInflate.
	 */
	public static void inflateMenuItem(MenuItemImpl2 item, final Context context, final ViewInflater inflater, final ViewGroup rootMenuContainer, int itemLayout,
                                   @NonNull AsyncLayoutInflater.OnInflateFinishedListener onFinishInflate) {
		AsyncLayoutInflater.OnInflateFinishedListener listener = new AsyncLayoutInflater.OnInflateFinishedListener() {
			@Override
			public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
				CharSequence title;
				// A title resource id takes precedence over getTitle.
				if (item.getTitleId() != 0) {
					title = context.getText(item.getTitleId());
					// a trailing dropdown marker is drawn as the arrow image
					if (title.length() != 0 && title.charAt(title.length() - 1) == '\u25bc') {
						SpannableString spannable = new SpannableString(title);
						// The span replaces only the last character with the arrow drawable,
						// aligned to the baseline.
						spannable.setSpan(new ImageSpan(context, MenuItemImpl2.getArrow(context), ImageSpan.ALIGN_BASELINE),
							title.length() - 1, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						title = spannable;
					}
				} else {
					title = item.getTitle();
				}

				if (view instanceof TextView) {
					TextView textView = (TextView) view;
					if (textView instanceof ToggleButton) {
						ToggleButton btn = (ToggleButton) textView;
						// textOn and textOff both get the title, so the ToggleButton shows it
						// whether checked or not.
						btn.setTextOn(title);
						btn.setTextOff(title);
					}

					textView.setText(title);
					// Fresh buttons start unchecked. The item's real state is applied later by
					// syncChecked during layoutItems.
					if (textView instanceof CompoundButton) {
						((CompoundButton) textView).setChecked(false);
					}
				}
				view.setContentDescription(title);

				if (view instanceof ToggleButtonWithTooltip) {
					CharSequence condensedTitle = item.getTitleCondensed();
					if (condensedTitle == null && title != null) {
						condensedTitle = title;
					}
					((ToggleButtonWithTooltip) view).setTooltipText(condensedTitle);
				}
				onFinishInflate.onInflateFinished(view, resid, parent);
			}
		};

		int itemId = item.getActionViewId();
		if (itemId == 0) {
			View itemView = item.getActionView();
			if (itemView == null) {
				inflater.inflate(itemLayout, rootMenuContainer, listener);
			} else {
				// An existing action view is delivered at once, on the caller's thread, with resid
				// 0.
				listener.onInflateFinished(itemView, 0, rootMenuContainer);
			}
		} else {
			inflater.inflate(itemId, rootMenuContainer, listener);
		}
	}

	/**
	 * Buttons also match, since they extend TextView. Only label views get click listeners and
	 * icons.
	 */
	public static boolean isLabelView(View itemview) {
		return itemview instanceof TextView || itemview instanceof ImageView;
	}

	/**
	 * For a StateListDrawable whose current state is a TransitionDrawable, starts the transition
	 * with zero duration so it reaches its final layer at once. TextViews receive the drawable as
	 * the top compound drawable; ImageViews receive it as their image.
	 */
	@SuppressLint("RtlHardcoded")
	public final void setItemIcon(View itemview, Drawable drawable) {
		if (drawable instanceof StateListDrawable) {
			StateListDrawable list = (StateListDrawable) drawable;
			Drawable current = list.getCurrent();
			if (current instanceof TransitionDrawable) {
				TransitionDrawable transition = (TransitionDrawable) current;
				transition.startTransition(0);
			}
		}

		if (itemview instanceof TextView) {
			((TextView) itemview).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		} else if (itemview instanceof ImageView) {
			((ImageView) itemview).setImageDrawable(drawable);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Lays out again every item that has a submenu.
	 */
	@Override
	public void endSelection() {
		refreshSubMenus(0);
	}

	/**
	 * bounds tracks the visible window in content coordinates: it is the scroll offset plus the
	 * view's width and measured height.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (bounds == null) {
			bounds = new RectF();
		}
		bounds.set(l, t, l + getWidth(), t + getMeasuredHeight());
		updateGradients();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bounds == null) {
			bounds = new RectF();
		}
		int scrollX = getScrollX();
		int scrollY = getScrollY();
		bounds.set(scrollX, scrollY, getWidth() + scrollX, getMeasuredHeight() + scrollY);
		updateGradients();
	}

	public RectF bounds;

	public LinearGradient leftFadeGradient;
	public LinearGradient rightFadeGradient;
	public int backgroundColor;

	/**
	 * Fade width is half the measured height; for example, a height of 96 gives 48 px at each
	 * edge. transparentColor keeps the RGB and clears the alpha, so 0xFF202020 becomes 0x00202020.
	 * The left gradient runs from opaque to clear and the right one from clear to opaque.
	 */
	public final void updateGradients() {
		try {
			if (backgroundColor == 0) {
				return;
			}
			int transparentColor = backgroundColor & 0x00FFFFFF;
			float fadeWidth = getMeasuredHeight() / 2f;
			{
				{
					RectF Rect = new RectF();
					Rect.set(bounds);
					Rect.right = Rect.left + fadeWidth;
					leftFadeGradient = new LinearGradient(Rect.left - 1, Rect.centerY(), Rect.right + 1, Rect.centerY(), this.backgroundColor, transparentColor, Shader.TileMode.REPEAT);
				}
				{
					RectF Rect = new RectF();
					Rect.set(bounds);
					Rect.left = Rect.right - fadeWidth;
					rightFadeGradient = new LinearGradient(Rect.left - 1, Rect.centerY(), Rect.right + 1, Rect.centerY(), transparentColor, this.backgroundColor, Shader.TileMode.REPEAT);
				}
			}
		} catch (Exception et) {
		}
	}

	@Override
	public void restoreSelection(Collection<? extends Integer> called_inFlurry) {
		throw null;
	}

	/**
	 * An id of 0 selects every item. Any other value limits the refresh to the item with that id.
	 */
	public void refreshSubMenus(int onlyForGivenId) {
		BaseMenu currMenu = this.menu;
		if (currMenu != null) {
			int count = currMenu.size();
			for (int i = 0; i < count; i++) {
				MenuItemImpl2 cls = currMenu.getItemAt(i);
				if (onlyForGivenId == 0 || cls.getItemId() == onlyForGivenId) {
					if (cls.hasSubMenu()) {
						layoutItems((BaseMenu) cls.getSubMenu(), false);
					}
				}
			}
		}
	}

	/**
	 * Views that implement ViewPositionLookup are treated as multi-row. A multi-row left side
	 * links each of its rows right to the other side, and the single view links back to row 0; a
	 * multi-row right side is handled the same way in mirror. When both are multi-row, rows pair
	 * by index and extra rows reuse the last row found. Example: left with 3 rows and right with 2
	 * gives left0→right0, left1→right1, left2→right1, and right0→left0, right1→left1.
	 */
	public static void linkFocusRows(View left, View right) {
		if (left == null || right == null) {
			return;
		}

		int leftRows = left instanceof ViewPositionLookup ? ((ViewPositionLookup) left).getRows() : NO_ROW + 1;
		int rightRows = right instanceof ViewPositionLookup ? ((ViewPositionLookup) right).getRows() : NO_ROW + 1;

		boolean leftMultiCollectionRow = left instanceof ViewPositionLookup;
		boolean rightMultiCollectionRow = right instanceof ViewPositionLookup;

		if (!leftMultiCollectionRow && !rightMultiCollectionRow) {
			linkRight(left, right);
			linkLeft(right, left);
		} else if (leftMultiCollectionRow && !rightMultiCollectionRow) {
			for (int i = 0; i < leftRows; i++) {
				View current = ((ViewPositionLookup) left).findViewAt(i);
				linkRight(current, right);
				if (i == 0) {
					linkLeft(right, current);
				}
			}
		} else if (!leftMultiCollectionRow && rightMultiCollectionRow) {
			for (int i = 0; i < rightRows; i++) {
				View current = ((ViewPositionLookup) right).findViewForPosition(i);
				linkLeft(current, left);
				if (i == 0) {
					linkRight(left, current);
				}
			}
		} else {
			View currentRight = null;
			// both are multi
			for (int i = 0; i < leftRows; i++) {
				View currentLeft = ((ViewPositionLookup) left).findViewAt(i);
				if (i < rightRows) {
					currentRight = ((ViewPositionLookup) right).findViewForPosition(i);
				}
				if (currentRight != null) {
					linkRight(currentLeft, currentRight);
				}
			}
			View currentLeft = null;
			for (int i = 0; i < rightRows; i++) {
				if (i < leftRows) {
					currentLeft = ((ViewPositionLookup) left).findViewAt(i);
				}
				currentRight = ((ViewPositionLookup) right).findViewForPosition(i);
				if (currentLeft != null) {
					linkLeft(currentRight, currentLeft);
				}
			}
		}
	}

	/**
	 * Focus links are stored by id, so the target view needs a distinct id; a null on either side
	 * does nothing.
	 */
	public static void linkLeft(View leftRight, View forcedLeftRight) {
		if (leftRight == null || forcedLeftRight == null) {
			return;
		}
		leftRight.setNextFocusLeftId(forcedLeftRight.getId());
	}

	public static void linkRight(View leftRight, View forcedLeftRight) {
		if (leftRight == null || forcedLeftRight == null) {
			return;
		}
		leftRight.setNextFocusRightId(forcedLeftRight.getId());
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// swallow touches that happened while a menu action was being dispatched
		if (  lastActionTime <= event.getEventTime() && event.getEventTime() <= lastInvokeTime) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getRawX();
		ev.getRawY();
		throw null;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		try {
			if (backgroundColor != 0 && leftFadeGradient != null) {
				rightFadeGradient = this.rightFadeGradient;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (outsideHideManager != null) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_DOWN:
					outsideHideManager.onChanged();
					break;
			}
		}
		lastTouchEventTime = System.currentTimeMillis();
		return super.onTouchEvent(event);
	}

	/**
	 * Wraps the superclass state and the current scroll offsets in a Bundle, which
	 * onRestoreInstanceState unpacks.
	 */
	@Override
	public Parcelable onSaveInstanceState() {

		try {
			Bundle bundle = new Bundle();
			bundle.putParcelable("instanceState", super.onSaveInstanceState());
			bundle.putIntArray("scrollPosition", new int[]{getScrollX(), getScrollY()});
			return bundle;
		} catch (Exception e) {
			Debug.logException(e);
		}
		return null;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// A state that is not a Bundle goes to the superclass unchanged.
		Parcelable superState = state;

		if (state instanceof Bundle) {
			try {
				Bundle bundle = (Bundle) state;
				final int[] scrollPos = bundle.getIntArray("scrollPosition");
				superState = bundle.getParcelable("instanceState");
				if (scrollPos != null) {
					// The scroll is posted so it runs after restore returns, not during it.
					post(new Runnable() {
						@Override
						public void run() {
							smoothScrollTo(scrollPos[0], scrollPos[1]);
						}
					});
				}
			} catch (Exception e) {
				Debug.logException(e);
			}
		}
		super.onRestoreInstanceState(superState);
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
		// Widens the requested rectangle on both sides by a quarter of the height before scrolling
		// a child into view. Example: a height of 80 adds 20 px of margin at each side.
		rectangle.inset(-getHeight() / 4, 0);

		return super.requestChildRectangleOnScreen(child, rectangle, immediate);
	}

	/**
	 * Reports one row but no views, so linkLeft and linkRight drop any link that goes through this
	 * bar.
	 */
	@Override
	public int getRows() {
		return 1;
	}

	@Override
	public View findViewForPosition(int i) {
		return null;
	}

	@Override
	public View findViewAt(int i) {
		return null;
	}

	@Override
	public void setListener(MenuActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Set as the MenuItem's tag to tie each item to its inflated view.
	 */
	public static class ItemTag {
		public View view;
	}
}
