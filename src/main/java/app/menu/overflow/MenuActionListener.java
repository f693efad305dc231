package app.menu.overflow;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Hooks for populating menus and handling item actions.
 */
public interface MenuActionListener {

  /**
   * Populates menu items for the given position.
   *
   * @param menu Menu to populate
   * @param position Position where the menu is displayed
   */
  void populateMenu(Menu menu, int position);

  /**
   * Handles menu item selection in the overflow UI.
   *
   * @param item Selected item
   * @param view Anchor view for the selected item
   */
  void onMenuItemAction(MenuItem item, View view);
}
