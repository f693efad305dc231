/*
 * A floating actions menu whose buttons are generated from a menu resource named in XML. The
 * constructor reads the menu id and the button style. onFinishInflate then calls rebuildMenu,
 * which inflates the menu and adds one FloatingActionButton per item, using the item id as the
 * view id. That shared id links clicks, syncs and later removals back to items. expand enables
 * every item and collapse disables them. Each change goes through syncButtonsWithMenu, which
 * copies title, enabled and visible state onto the buttons. MenuListener hears about inflation,
 * readiness, each sync and item clicks.
 */
package com.fenlerel.android.ui.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import com.fenlerel.filemano.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class MSFloatingActionsMenu extends FloatingActionsMenu {

    public interface MenuListener {
        void onMenuReady(Menu menu);
        void onMenuSyncing(Menu menu);
        void onMenuInflating(Menu menu);
        void onFabMenuItemSelected(MenuItem item);
    }

    /**
     * Menu.NONE (0) means no menu: rebuildMenu then leaves menu null, and expand/collapse become
     * no-ops.
     */
    public int menuId = Menu.NONE;
    /** The flag of the menu config the buttons were built for; a change rebuilds them. */
    public boolean menuFlag;
    /**
     * Null until rebuildMenu has inflated a menu; most methods here return early while it is null.
     */
    public Menu menu;
    public MenuListener listener;

    /**
     * These style values are read once in the constructor and applied to each generated button, so
     * changing them affects only buttons built by a later rebuildMenu.
     */
    public int normalColor;
    public int pressedColor;
    public int disabledColor;
    public int buttonSize;
    public boolean strokeVisible;

    public MSFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The menu id comes from this class's own styleable, with a default of 0 (Menu.NONE). The
        // array is recycled straight away.
        TypedArray menuRes = context.obtainStyledAttributes(attrs, R.styleable.MSFloatingActionsMenu);
        menuId = menuRes.getResourceId(R.styleable.MSFloatingActionsMenu_menu, 0);
        menuRes.recycle();

        TypedArray fabRes = context.obtainStyledAttributes(attrs, com.getbase.floatingactionbutton.R.styleable.FloatingActionsMenu, 0, 0);

        normalColor = fabRes.getColor(com.getbase.floatingactionbutton.R.styleable.FloatingActionsMenu_fab_addButtonColorNormal, resolveColor(android.R.color.holo_blue_dark));
        pressedColor = fabRes.getColor(com.getbase.floatingactionbutton.R.styleable.FloatingActionsMenu_fab_addButtonColorPressed, resolveColor(android.R.color.holo_blue_light));
        // The disabled colour is never read from XML; it is always the platform darker gray.
        disabledColor = resolveColor(android.R.color.darker_gray);
        // The size defaults to 0 and the stroke to visible when the attributes are absent.
        buttonSize = fabRes.getInt(com.getbase.floatingactionbutton.R.styleable.FloatingActionsMenu_fab_addButtonSize, 0);
        strokeVisible = fabRes.getBoolean(com.getbase.floatingactionbutton.R.styleable.FloatingActionsMenu_fab_addButtonStrokeVisible, true);

        fabRes.recycle();
    }

    /** Disables the menu's items while the buttons are hidden. */
    public final void disableItems() {
        if (menu == null) {
            return;
        }

        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            item.setEnabled(false);
        }
        // Pushes the disabled state onto the buttons, which also makes them unfocusable.
        syncButtonsWithMenu();
    }

    @Override
    public void collapse() {
        // With no menu, collapse returns before super.collapse, so the base menu does not collapse
        // either.
        if (menu == null) {
            return;
        }
        disableItems();
        super.collapse();
    }

    @Override
    public void collapseImmediately() {
        if (menu == null) {
            return;
        }
        // Same early return as collapse: without a menu, nothing collapses.
        disableItems();
        super.collapseImmediately();
    }

    /** Collapses with the animation, or at once. */
    public void collapse(boolean immediately) {
        if (immediately)
            collapseImmediately();
        else
            collapse();
    }

    @Override
    public void expand() {
        if (menu == null) {
            return;
        }

        // Every item is enabled before super.expand, including items that were disabled one by
        // one, so the buttons are clickable once shown.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            item.setEnabled(true);
        }
        syncButtonsWithMenu();
        super.expand();
    }

    public int resolveColor(@ColorRes int color) {
        return getResources().getColor(color);
    }

    public int getMenuId() {
        return menuId;
    }

    /**
     * One listener is shared by all generated buttons. It maps the clicked view's id back to its
     * menu item.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener == null) {
                // nobody listens
                return;
            }

            // This checks the enabled state of the whole menu layout, not of the clicked button.
            if (!isEnabled()) {
                // floating action menu is disabled
                return;
            }

            MenuItem item = menu.findItem(view.getId());
            if (item == null) {
                // no such item
                return;
            }

            // Clicks that arrive while the menu is not expanded are dropped.
            if (isExpanded()) {
                listener.onFabMenuItemSelected(item);
            }
        }
    };

    public final void rebuildMenu() {
        if (menu != null) {
            // The loop walks children from last to first, so removing a button does not shift the
            // indices of children not yet visited.
            int count = getChildCount();
            while (--count >= 0) {
                View child = getChildAt(count);
                // the menu's buttons carry their item ids; the "+" button has none
                if (child instanceof FloatingActionButton && menu.findItem(child.getId()) != null) {
                    removeButton((FloatingActionButton) child);
                }
            }
            menu.clear();
        }

        // The field stays null during inflation. Any syncButtonsWithMenu, expand or collapse
        // called from onMenuInflating therefore does nothing, even though the listener already
        // holds the new menu.
        menu = null;
        if (menuId == Menu.NONE) {
            return;
        }

        Context context = getContext();
        SupportMenuInflater menuInflater = new SupportMenuInflater(context);
        Menu menu = new MenuBuilder(context);
        menuInflater.inflate(menuId, menu);
        if (listener != null) {
            listener.onMenuInflating(menu);
        }
        this.menu = menu;

        for (int i = 0, size = menu.size(); i < size; ++i) {
            MenuItem item = menu.getItem(i);

            FloatingActionButton fab = new FloatingActionButton(context);
            // The item id becomes the view id. findItem, findViewById and the next rebuild's
            // removal all rely on this. If two items share an id, findViewById finds only the
            // first of their buttons.
            fab.setId(item.getItemId());
            fab.setTitle(String.valueOf(item.getTitle()));

            fab.setSize(buttonSize);
            fab.setColorNormal(normalColor);
            fab.setColorPressed(pressedColor);
            fab.setColorDisabled(disabledColor);
            fab.setStrokeVisible(strokeVisible);

            fab.setIconDrawable(item.getIcon());

            // Visibility and enabled state are copied from the item once, at build time; later
            // changes need syncButtonsWithMenu.
            if (item.isVisible()) {
                fab.setVisibility(VISIBLE);
            } else {
                fab.setVisibility(GONE);
            }

            boolean enabled = item.isEnabled();
            fab.setEnabled(enabled);

            // adds it before the "+" button and gives it its label
            addButton(fab);

            fab.setOnClickListener(itemClickListener);
        }

        if (listener != null) {
            // onMenuReady fires only after every button has been added.
            listener.onMenuReady(menu);
        }
    }

    public void syncButtonsWithMenu() {
        if (menu == null) {
            return;
        }

        // The listener runs first, so it can change items before their state is copied onto the
        // buttons.
        if (listener != null) {
            listener.onMenuSyncing(menu);
        }

        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            // findViewById searches this layout's view tree, so it finds the button whose id is
            // this item's id. Items with no such button are skipped.
            View viewById = findViewById(item.getItemId());
            if (viewById instanceof FloatingActionButton) {
                FloatingActionButton fab = (FloatingActionButton) viewById;

                // A null item title becomes the text "null".
                String title = String.valueOf(item.getTitle());
                if (!title.equals(fab.getTitle())) {
                    fab.setTitle(title);
                }

                if (fab.isEnabled() != item.isEnabled()) {
                    fab.setEnabled(item.isEnabled());
                    // Focusability follows the enabled state, so disabled buttons are also skipped
                    // by keyboard focus. Both are written only when they differ from the item.
                    fab.setFocusable(item.isEnabled());
                }

                if ((fab.getVisibility() == VISIBLE) != item.isVisible()) {
                    fab.setVisibility(item.isVisible() ? VISIBLE : GONE);
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The XML children, including the "+" button, are in place by now, so the generated
        // buttons are added next to them.
        rebuildMenu();
    }

    /** Puts the icon on the "+" button (its plus sign stays under it) and describes it for accessibility. */
    public void setFabIcon(@Nullable Drawable icon, boolean visible, @Nullable CharSequence description) {
        // If the library's expand button is missing or is not an ImageButton, nothing changes.
        // When visible is false the image is cleared, but the description is still set.
        View addButton = findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        if (addButton instanceof ImageButton) {
            ((ImageButton) addButton).setImageDrawable(visible ? icon : null);
            addButton.setContentDescription(description);
        }
    }

    /** Shows the "+" button (and with it the menu it opens). */
    public void showMenu() {
        setVisibility(VISIBLE);
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
        // A listener set after the menu is built still gets onMenuReady. Setting it again calls
        // onMenuReady again.
        if (listener != null && menu != null) {
            listener.onMenuReady(menu);
        }
    }
}
