/*
 * The item type MSTwoRowsPopupMenu creates. It starts enabled and narrows setIcon's return to this
 * item, while the checkable and checked state come unchanged from MenuItemImpl2.
 */
package app.tworows.menu.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.internal.view.SupportMenuItem;

import app.menu.MenuItemImpl2;

public class MSTwoRowsMenuItem extends MenuItemImpl2 {

    public MSTwoRowsMenuItem(final Context context) {
        super(context);
        setEnabled(true);
    }

    @Override
    public boolean isCheckable() {
        return super.isCheckable();
    }

    @Override
    public boolean isChecked() {
        return super.isChecked();
    }

    @Override
    public SupportMenuItem setIcon(Drawable icon) {
        // Returning this keeps calls on the same item chainable.
        super.setIcon(icon);
        return this;
    }

    @Override
    public SupportMenuItem setIcon(int iconRes) {
        super.setIcon(iconRes);
        return this;
    }
}
