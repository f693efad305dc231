package app.menu.overflow;

import androidx.annotation.Nullable;

import app.menu.BaseMenu;

import java.util.Collection;

/**
 * Abstraction for enabling selection mode across row views.
 */
public interface SelectionModeController {

  /**
   * Sets the listener that receives menu population and action callbacks.
   *
   * @param listener menu action listener
   */
  void setListener(MenuActionListener listener);

  /**
   * Begins selection mode and optionally initializes the selection.
   *
   * @param menu host menu
   * @param onFinished optional callback, may be null
   * @param itemIds initial selected item ids
   * @return selection result count
   */
  int beginSelection(BaseMenu menu, @Nullable Runnable onFinished, Collection<Integer> itemIds);

  /**
   * Ends selection mode.
   */
  void endSelection();

  /**
   * Restores selection state for provided item ids.
   *
   * @param itemIds item ids that should be selected
   */
  void restoreSelection(Collection<? extends Integer> itemIds);

  /**
   * Enables/disables interaction for all items.
   * @param enabled Whether items are enabled
   */
  void setAllItemsEnabled(boolean enabled);

  /**
   * Enables/disables focusability for all items.
   * @param focusable Whether items can be focused
   */
  void setAllItemsFocusable(boolean focusable);
}
