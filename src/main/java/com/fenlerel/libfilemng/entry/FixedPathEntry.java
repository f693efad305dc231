/*
 * A fixed navigation entry with a set Uri, name, icon and description, shown as a sidebar header.
 * It has no content, timestamp or loading work, is not a local file, is not writable and is never
 * selected.
 */
package com.fenlerel.libfilemng.entry;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class FixedPathEntry extends BaseEntry {
    private final CharSequence _description;
    private final Uri uri;
    private final String _name;
    private String analyticsAction;
    private Drawable _iconDrawable;

    public FixedPathEntry(Uri uri, String name, @DrawableRes int icon, CharSequence desc, int flags) {
        super(flags);
        uri = uri.buildUpon().appendQueryParameter("clearBackStack", "").build();
        this.uri = uri;
        _name = name;
        setIconResId(icon);
        _description = desc;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FixedPathEntry setAnalyticsAction(String analyticsAction) {
        this.analyticsAction = analyticsAction;
        return this;
    }

    @NonNull
    @Override
    public String getDisplayName() {
        return analyticsAction;
    }

    @Override
    public String getParentId() {
        return _name;
    }

    @Override
    public CharSequence getDescription() {
        return _description;
    }

    @Override
    public boolean isLocalFile() {
        return false;
    }

    @Override
    public boolean isTrashed() {
        return false;
    }

    /**
     * Nothing to load, since the constructor sets all of the entry's data.
     */
    @Override
    public void loadEntry() {
    }

    @Override
    public InputStream openContent() throws FileNotFoundException {
        return null;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isSideBarHeader() {
        return true;
    }

    @Nullable
    @Override
    public Drawable getIconDrawable() {
        return _iconDrawable;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
