package app.menu.overflow;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Helper view lookups by position.
 */
public interface ViewPositionLookup {

  /**
   * Returns the number of rows currently displayed by this menu view.
   *
   * @return row count value
   */
  int getRows();

  /**
   * Finds the view for the given position.
   *
   * @param position position to resolve
   * @return view, or null if not present
   */
  @Nullable
  View findViewForPosition(int position);

  /**
   * Finds the view for the given index.
   *
   * @param index index to resolve
   * @return view at index, or null if not present
   */
  @Nullable
  View findViewAt(int index);
}
