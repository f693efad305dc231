package com.fenlerel.libfilemng;

import androidx.annotation.Nullable;

import app.core2.BaseApplication;

/**
 * Title and icon of one item of a list (a root, a library category, a bookmark): the title is
 * given as text or as a string resource; order holds the item's secondary string resource.
 */
public class ListItemInfo {
    @Nullable
    public String title;
    public int titleResId;
    public int iconResId;
    public int order;

    public int getIconResId() {
        return iconResId;
    }

    public int getIcon() {
        return iconResId;
    }

    /**
     * The title text, read from titleResId when no text was set.
     */
    @Nullable
    public String getTitle() {
        if (title == null && titleResId != 0) {
            title = BaseApplication.get().getString(titleResId);
        }
        return title;
    }
}
