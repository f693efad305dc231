/*
 * Builds a two-level strip of small action views from a BaseMenu: each top-level item with a
 * submenu becomes a horizontal row stacked inside a vertical primary row. beginSelection inflates
 * every child item, synchronously or asynchronously, and counts down completions so the caller's
 * callback runs once all rows are done. Nested views that are SelectionModeControllers are started
 * the same way and share the listener and checked ids. endSelection, called afterwards, binds item
 * state and chains focus across each row, recording the first and last focusable view per row for
 * position lookups.
 */
package com.fenlerel.android.ui.tworowsmenu;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import app.constants.Tables;
import app.share.picker.ViewUtils;
import app.layout.AsyncViewInflater;
import app.layout.SyncViewInflater;
import app.layout.ViewInflater;
import app.menu.BaseMenu;
import app.menu.MenuItemImpl2;
import app.menu.overflow.CompletionRunnable;
import app.menu.overflow.MSTwoRowsSmallActionsListener;
import app.menu.overflow.MenuActionListener;
import app.menu.overflow.OverflowMenuView;
import app.menu.overflow.SelectionModeController;
import app.menu.overflow.SeparatorImageView;
import app.menu.overflow.ViewPositionLookup;
import app.core.util.drawable.VaultFilePaths;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MSTwoRowsSmallActionsContainer extends LinearLayout
		implements SelectionModeController, View.OnClickListener, ViewPositionLookup
{
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Style applied to each inflated item view; zero when the attribute is absent.
	 */
	public int itemStyleResId;
	/**
	 * Drawable for separator items; zero means no separator icon is loaded.
	 */
	public int separatorResId;
	public boolean primaryRowEnabled = true;
	public boolean useBackgroundIcons = false;
	public MenuActionListener listener;
	public BaseMenu menu;
	/**
	 * Per-row first view, and lastRowViews the per-row last view, both indexed by row in insertion
	 * order; rewritten in endSelection.
	 */
	public ArrayList<View> firstRowViews = new ArrayList<>();
	public ArrayList<View> lastRowViews = new ArrayList<>();
	public boolean allItemsDisabled;
	public boolean allItemsNotFocusable;
	/**
	 * Ids of checked toggle items, shared with nested containers through restoreSelection and
	 * updated on clicks.
	 */
	public HashSet<Integer> checkedIds = new HashSet<>();
	public LinearLayout primaryRow;
	public List<SelectionModeController> subContainers;

	public MSTwoRowsSmallActionsContainer(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Each attribute falls back to the field's current value or DEFAULT_VALUE when not set in
		// XML.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Tables.secondaryIds);
		itemStyleResId = styledAttributes.getResourceId(2, DEFAULT_VALUE);
		separatorResId = styledAttributes.getResourceId(17, DEFAULT_VALUE);
		primaryRowEnabled = styledAttributes.getBoolean(26, primaryRowEnabled);
		useBackgroundIcons = styledAttributes.getBoolean(4, useBackgroundIcons);
		styledAttributes.recycle();
		primaryRow = new LinearLayout(getContext());
		primaryRow.setBaselineAligned(false);
		primaryRow.setOrientation(LinearLayout.VERTICAL);
		primaryRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Clears children so primaryRow is the only direct child; all rows are added under it.
		removeAllViews();
		addView(primaryRow);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		configuration.getScaledTouchSlop();
		subContainers = new ArrayList<>();
	}

	@Override
	public View findViewAt(int index)
	{
		// Returns the last view of row index, or null once index reaches the recorded row count.
		if (index < lastRowViews.size())
			return lastRowViews.get(index);
		return null;
	}

	@Override
	public void restoreSelection(Collection<? extends Integer> idSet)
	{
		// Merges rather than replaces: ids already checked stay checked, then the same set is
		// forwarded to every nested container.
		checkedIds.addAll(idSet);
		int size = subContainers.size();
		for (int i = 0; i < size; i++)
		{
			subContainers.get(i).restoreSelection(idSet);
		}
	}

	@Override
	public int beginSelection(final BaseMenu menu, @Nullable final Runnable onComplete, Collection<Integer> idSet)
	{
		// Kept for endSelection and onClick, which look items up in this menu.
		this.menu = menu;
		Context context = getContext();
		AsyncViewInflater asyncViewInflater = new AsyncViewInflater(context);
		SyncViewInflater syncViewInflater = new SyncViewInflater(context);
		int size = menu.size();
		// One count per top-level item; items without a submenu count down at once, submenu items
		// count down through onChildDone after their whole row finishes.
		final AtomicInteger overallItemsLeft = new AtomicInteger(size);
		final Runnable completion = new Runnable()
		{
			@Override
			public void run()
			{
				if (onComplete != null)
				{
					onComplete.run();
				}
			}
		};
		final Drawable separatorIcon;
		// Loaded once and shared by every separator in all rows.
		if (separatorResId != 0)
			separatorIcon = DialogUtils.getDrawable(separatorResId);
		else
			separatorIcon = null;
		for (int i = 0; i < size; i++)
		{
			final MenuItemImpl2 menuItem = menu.getItemAt(i);
			if (menuItem.hasSubMenu())
			{
				final BaseMenu subMenu = (BaseMenu) menuItem.getSubMenu();
				final LinearLayout row;
				int subSize = subMenu.size();
				// A submenu with exactly one item places that item directly in primaryRow instead
				// of a new horizontal row.
				if (subSize != 1)
				{
					row = new LinearLayout(context);
					row.setBaselineAligned(false);
					row.setOrientation(LinearLayout.HORIZONTAL);
				}
				else
				{
					row = primaryRow;
				}
				// Starts at the number of children; each finished inflation counts it down, and
				// nested containers add one extra count each.
				final AtomicInteger subItemsLeft = new AtomicInteger(subSize);
				final Runnable onChildDone = new Runnable()
				{
					@Override
					public void run()
					{
						OverflowMenuView.runAfterCount(overallItemsLeft, completion);
					}
				};
				boolean parentActionMode = idSet.contains(menuItem.getItemId());
				for (int j = 0; j < subSize; j++)
				{
					final MenuItemImpl2 childItem = subMenu.getItemAt(j);
					final Collection<Integer> newIdSet;
					final ViewInflater inflater;
					// When the parent item's id is in idSet, children are inflated synchronously
					// and nested containers receive TwoRowMenuHelper.matchAllSet instead of idSet.
					final boolean actionMode = parentActionMode || idSet.contains(menuItem.getItemId());
					if (actionMode)
					{
						newIdSet = TwoRowMenuHelper.matchAllSet;
						inflater = syncViewInflater;
					}
					else
					{
						newIdSet = idSet;
						inflater = asyncViewInflater;
					}
					class Listener implements AsyncLayoutInflater.OnInflateFinishedListener
					{
						final private int position;
						final private int subCount;

						public Listener(int position, int subCount)
						{
							this.position = position;
							this.subCount = subCount;
						}

						@Override
						public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent)
						{
							// With a single child, position 0 is also subCount - 1, so the same
							// view is recorded as both first and last of its row.
							if (position == 0)
							{
								firstRowViews.add(view);
							}
							if (position == subCount - 1)
							{
								lastRowViews.add(view);
							}
							if (childItem.hasSubMenu())
							{
								if (view instanceof SelectionModeController)
								{
									final SelectionModeController subContainer = (SelectionModeController) view;
									// Adds one pending count before starting the nested container,
									// so this row completes only after the nested container's
									// CompletionRunnable runs too.
									subItemsLeft.incrementAndGet();
									// Nested containers receive the current listener and selection
									// before beginSelection so their views bind with them.
									subContainer.setListener(listener);
									subContainers.add(subContainer);
									subContainer.restoreSelection(checkedIds);
									subContainer.beginSelection((BaseMenu) childItem.getSubMenu(),
											new CompletionRunnable(subItemsLeft, onChildDone), newIdSet);
								}
							}
							final OverflowMenuView.ItemTag itemTag = new OverflowMenuView.ItemTag();
							itemTag.view = view;
							// Separator items are not added themselves; a SeparatorImageView built
							// around the view and separator icon is placed in the row instead.
							if (childItem.getItemId() == R.id.separator && Debug.check(separatorIcon != null))
							{
								view.setEnabled(true);
								view.setFocusable(false);
								SeparatorImageView carriage = new SeparatorImageView(context, separatorIcon, view, null);
								// Converts the separator's margin params into this layout's params
								// so margins survive in the row.
								LayoutParams layoutParams = new LayoutParams((MarginLayoutParams) carriage.getLayoutParams());
								carriage.setLayoutParams(layoutParams);
								row.addView(carriage);
							}
							else
							{
								// Only TextView items get the click handler and icon; other views
								// are added as inflated.
								if (view instanceof TextView)
									view.setOnClickListener(MSTwoRowsSmallActionsContainer.this);
								if (view instanceof TextView)
									applyIcon((TextView) view, childItem.getIcon());
								// The view's id is the item id, which onClick uses to find the
								// item again.
								view.setId(childItem.getItemId());
								row.addView(view);
							}
							if (childItem.isVisible())
								ViewUtils.show2(view);
							else
								ViewUtils.hideGone(view);
							// The tag links the item to its view; endSelection reads it to build
							// focus chains.
							childItem.setTag(itemTag);
							OverflowMenuView.runAfterCount(subItemsLeft, onChildDone);
						}
					}
					OverflowMenuView.inflateMenuItem(
							childItem,
							context,
							inflater,
							row,
							itemStyleResId,
							new Listener(j, subSize));
				}
				// Only newly created rows are attached; a single-item submenu already wrote into
				// primaryRow.
				if (row != primaryRow)
				{
					primaryRow.addView(row, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			else
			{
				OverflowMenuView.runAfterCount(overallItemsLeft, completion);
			}
		}
		// Always returns 0; completion is reported only through onComplete.
		return 0;
	}

	@Override
	public View findViewForPosition(int index)
	{
		// Returns the first view of row index, or null when no such row was recorded.
		if (index < firstRowViews.size())
			return firstRowViews.get(index);
		return null;
	}

	@Override
	public void endSelection()
	{
		MSTwoRowsSmallActionsListener wrapper = new MSTwoRowsSmallActionsListener(this);
		int rows = 0;
		int size = menu.size();
		for (int i = 0; i < size; i++)
		{
			MenuItemImpl2 menuItem = menu.getItemAt(i);
			if (menuItem.hasSubMenu())
			{
				BaseMenu subMenu = (BaseMenu) menuItem.getSubMenu();
				int subSize = subMenu.size();
				for (int j = 0; j < subSize; j++)
					OverflowMenuView.bindMenuItemView(subMenu.getItemAt(j), primaryRowEnabled, wrapper, allItemsDisabled, allItemsNotFocusable, false);
				// Clears this row's entries first, so a row with no visible focusable item ends up
				// with a null first and last view.
				if (rows < firstRowViews.size())
					firstRowViews.set(rows, null);
				if (rows < lastRowViews.size())
					lastRowViews.set(rows, null);

				// chain focus through the visible, focusable items of this row
				boolean first = false;
				View firstView = null;
				View last = null;
				View prev = null;
				for (int j = 0; j < subSize; j++)
				{
					MenuItemImpl2 item = subMenu.getItemAt(j);
					OverflowMenuView.ItemTag tag = (OverflowMenuView.ItemTag) item.getTag();
					// An item joins the focus chain when its view is visible and either is a
					// nested controller or is focusable.
					boolean b = tag != null && tag.view != null && tag.view.getVisibility() == View.VISIBLE && (tag.view instanceof SelectionModeController || tag.view.isFocusable());
					if (b && !first)
					{
						first = true;
						firstView = tag.view;
						prev = firstView;
					}
					else if (b && first)
					{
						last = tag.view;
						OverflowMenuView.linkFocusRows(prev, last);
						prev = last;
					}
				}
				// Closes the loop from the last chained view back to the first. Example: three
				// focusable views A, B, C link A to B, B to C, then C to A.
				OverflowMenuView.linkFocusRows(last, firstView);
				if (rows < firstRowViews.size())
					firstRowViews.set(rows, firstView);
				if (rows < lastRowViews.size())
					lastRowViews.set(rows, last);
				rows++;
			}
		}
	}

	public final void applyIcon(View view, Drawable drawable)
	{
		// A transition inside the current state is started with zero duration, so it shows its end
		// layer immediately.
		if (drawable instanceof StateListDrawable)
		{
			StateListDrawable stateListDrawable = (StateListDrawable) drawable;
			Drawable current = stateListDrawable.getCurrent();
			if (current instanceof TransitionDrawable)
			{
				TransitionDrawable transitionDrawable = (TransitionDrawable) current;
				transitionDrawable.startTransition(0);
			}
		}
		if (view instanceof TextView)
		{
			TextView textView = (TextView) view;
			// In background mode the icon fills the view's background, centered and sized to a
			// 22dp square; otherwise it is placed at the start of the text at its intrinsic size.
			if (useBackgroundIcons)
			{
				if (drawable instanceof BitmapDrawable)
				{
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					bitmapDrawable.setGravity(Gravity.CENTER);
				}
				if (drawable != null)
				{
					int size = DensityUtils.dpToPx(22.0f);
					drawable = new VaultFilePaths(drawable, size, size);
				}
				view.setBackground(drawable);
			}
			else
			{
				textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		}
		else if (view instanceof ImageView)
		{
			((ImageView) view).setImageDrawable(drawable);
		}
	}

	@Override
	public int getRows()
	{
		// Number of rows whose first view was recorded during inflation.
		return firstRowViews.size();
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are ignored while the container is disabled; only ToggleButtons trigger an
		// update.
		if (!isEnabled())
			return;
		if (v instanceof ToggleButton)
		{
			ToggleButton toggleButton = (ToggleButton) v;
			int id = toggleButton.getId();
			MenuItemImpl2 menuItem = menu.findItem(id);
			if (menuItem != null)
				OverflowMenuView.dispatchItemUpdate(menuItem, toggleButton, listener, checkedIds, this);
			else
				toggleButton.setChecked(false);
		}
	}

	@Override
	public void setAllItemsEnabled(boolean enabled)
	{
		// Stored inverted and applied only when endSelection binds items, so it must be set before
		// that call.
		allItemsDisabled = !enabled;
	}

	@Override
	public void setAllItemsFocusable(boolean focusable)
	{
		allItemsNotFocusable = !focusable;
	}

	@Override
	public void setListener(MenuActionListener listener)
	{
		// Forwarded to nested containers that already exist; ones created later receive it during
		// inflation.
		this.listener = listener;
		int size = subContainers.size();
		for (int i = 0; i < size; i++)
		{
			subContainers.get(i).setListener(listener);
		}
	}
}
