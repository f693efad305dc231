/*
 * Pairs a host that can show a message and dismiss itself with a listener that supplies a menu
 * resource and title, inflates the menu and handles item selection and closing.
 */
package e.k.navigation.open;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;

public interface MenuHost {

    interface MenuActionListener {

        void attachTo(MenuHost menuHost);

        void inflateMenu(Menu menu);

        boolean isVisible2();

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();

        int getMenuResId();

        int getTitleRes();
    }

    void showMessage(int i, @Nullable String str);

    void dismiss2();
}
