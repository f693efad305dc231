package com.fenlerel.android.ui.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import app.backup.StyleableAttrs;
import app.util.ShaderHost;

public class MSFloatingActionsMenu extends FloatingActionsMenu {

    public interface MenuListener {
        void onMenuReady(Menu menu);
        void onMenuSyncing(Menu menu);
        void onMenuInflating(Menu menu);
        void onMenuItemSelected2(MenuItem item);
    }

    public int menuId = Menu.NONE;
    public Menu menu;
    public MenuListener listener;

    public int normalColor;
    public int pressedColor;
    public int disabledColor;
    public int buttonSize;
    public boolean strokeVisible;

    public MSFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray menuRes = context.obtainStyledAttributes(attrs, StyleableAttrs.msFloatingActionsMenu);
        menuId = menuRes.getResourceId(0, 0);
        menuRes.recycle();

        TypedArray fabRes = context.obtainStyledAttributes(attrs, StyleableAttrs.floatingActionsMenu, 0, 0);

        normalColor = fabRes.getColor(9, resolveColor(android.R.color.holo_blue_dark));
        pressedColor = fabRes.getColor(10, resolveColor(android.R.color.holo_blue_light));
        disabledColor = fabRes.getColor(8, resolveColor(android.R.color.darker_gray));
        buttonSize = fabRes.getInt(13, 0);
        strokeVisible = fabRes.getBoolean(14, true);

        fabRes.recycle();
    }

    @Override
    public void a(boolean animate) {
        if (menu == null) {
            return;
        }

        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            item.setEnabled(false);
        }
        syncButtonsWithMenu();
        super.a(animate);
    }

    @Override
    public void c() {
        if (menu == null) {
            return;
        }

        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            item.setEnabled(true);
        }
        syncButtonsWithMenu();
        if (!S) {
            S = true;
            setEnabled(false);
            o0 = true;
            requestLayout();
        }
    }

    public int resolveColor(@ColorRes int color) {
        return getResources().getColor(color);
    }

    public int getMenuId() {
        return menuId;
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener == null) {
                // nobody listens
                return;
            }

            if (!isEnabled()) {
                // floating action menu is disabled
                return;
            }

            MenuItem item = menu.findItem(view.getId());
            if (item == null) {
                // no such item
                return;
            }

            if (S) {
                listener.onMenuItemSelected2(item);
            }
        }
    };

    public final void rebuildMenu() {
        int count;
        if (menu != null && (count = i0) > 0) {
            while (--count >= 0) {
                View child = getChildAt(count);
                if (child instanceof ShaderHost) {
                    ShaderHost fab = (ShaderHost) child;
                    removeView(fab.getLabelView());
                    removeView(fab);
                    i0--;
                }
            }
            menu.clear();
        }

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

            ShaderHost fab = new ShaderHost(context);
            fab.setId(item.getItemId());
            fab.setTitle(item.getTitle());

            fab.setSize(buttonSize);
            fab.setColorNormal(normalColor);
            fab.setColorPressed(pressedColor);
            fab.setColorDisabled(disabledColor);
            fab.setStrokeVisible(strokeVisible);

            fab.setIconDrawable(item.getIcon());

            if (item.isVisible()) {
                fab.setVisibility(VISIBLE);
            } else {
                fab.setVisibility(GONE);
            }

            boolean enabled = item.isEnabled();
            fab.setEnabled(enabled);

            addView(fab, i0 - 1);
            i0++;

            if (g0 != 0) {
                b();
            }

            fab.setOnClickListener(itemClickListener);
        }

        if (listener != null) {
            listener.onMenuReady(menu);
        }
    }

    public void syncButtonsWithMenu() {
        if (menu == null) {
            return;
        }

        if (listener != null) {
            listener.onMenuSyncing(menu);
        }

        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            View viewById = findViewById(item.getItemId());
            if (viewById instanceof ShaderHost) {
                ShaderHost fab = (ShaderHost) viewById;

                CharSequence title = item.getTitle();
                if (!title.equals(fab.getTitle())) {
                    fab.setTitle(title);
                }

                if (fab.isEnabled() != item.isEnabled()) {
                    fab.setEnabled(item.isEnabled());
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
        rebuildMenu();
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
        if (listener != null && menu != null) {
            listener.onMenuReady(menu);
        }
    }
}
