/*
 * Extends the staggered grid so that, when the default focus search finds no view, it scrolls the
 * list one pixel for each of up to span-count positions past the focused item in the focus
 * direction. It stops after a full-span item. The default search's result is still what is
 * returned, so the method returns null whenever that search failed.
 */
package com.fenlerel.files.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class HomeLayoutManager extends StaggeredGridLayoutManager {

	/**
	 * Creates a StaggeredGridLayoutManager with given parameters.
	 *
	 * @param context     Current context, will be used to access resources.
	 * @param attrs       AttributeSet containing parameters.
	 * @param defStyleAttr Default Style reference for this widget. For default
	 *                    parameters.
	 * @param defStyleRes Default style resource ID.
	 */
	public HomeLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public HomeLayoutManager(int ori, int span) {
		super(ori, span);
	}

	@Nullable
	@Override
	public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {

		View v = super.onFocusSearchFailed(focused, direction, recycler, state);

		if (v == null) {

			int count = getChildCount();
			boolean isThere = false;
			for (int i = 0; i < count; i++) {
				View ii = getChildAt(i);
				if (ii.equals(focused)) {
					isThere = true;
					break;
				}
			}

			// Only a focused view that is a direct child is handled, because getPosition needs an
			// attached child.
			if (!isThere)
				return null;


			//check if next view exists
			int position = getPosition(focused);

			if (direction == View.FOCUS_DOWN || direction == View.FOCUS_FORWARD) {

				position = getPosition(focused);

				// Example: with span count 3, focused position 4 and 6 items, only position 5 is
				// examined, since 6 is not below the item count.
				for (int l = position + 1; l <= position + getSpanCount() && l < getItemCount(); l++) {
					View viewL = findViewByPosition(l);

					if (viewL == null) {
						// A position with no attached view is fetched from the recycler only to
						// read its layout params.
						viewL = recycler.getViewForPosition(l);
					}

					scrollVerticallyBy(1, recycler, state);

					StaggeredGridLayoutManager.LayoutParams lp = (LayoutParams) viewL.getLayoutParams();
					if (lp.isFullSpan()) {
						break;
					}
				}
			} else if (direction == View.FOCUS_UP || direction == View.FOCUS_BACKWARD) {

				// Mirrors the downward loop, going back up to span-count positions and never below
				// position 0.
				for (int l = position - 1; l >= position - getSpanCount() && l >= 0; l--) {

					View viewL = findViewByPosition(l);

					if (viewL == null) {
						viewL = recycler.getViewForPosition(l);
					}

					scrollVerticallyBy(-1, recycler, state);

					StaggeredGridLayoutManager.LayoutParams lp = (LayoutParams) viewL.getLayoutParams();
					if (lp.isFullSpan()) {
						break;
					}
				}
			}
		}


		return v;
	}

}
