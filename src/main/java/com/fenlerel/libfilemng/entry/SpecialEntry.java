package com.fenlerel.libfilemng.entry;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.musicplayer.MusicQueueEntry;

import app.ribbon.viewoptions.EntryViewHolder;
import app.backup.FileOps;
import app.core2.BaseApplication;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class SpecialEntry extends BaseEntry {

    /**
     * Starts true. Only the six-argument constructor can clear it, and setMakeIconWhite can change
     * it later.
     */
    private boolean makeIconWhite = true;
    // group: Drawable | res
    private Drawable _icon;
    private CharSequence _description;

    public String name;
    private String analyticsAction;
    public Uri uri;

    private int originalTitleTextViewColor;

    /**
     * Returns this so the call can be chained after a constructor.
     */
    public SpecialEntry setAnalyticsAction(String analyticsAction) {
        this.analyticsAction = analyticsAction;
        return this;
    }

    @Override
    @NonNull
    public String getDisplayName() {
        // The display name is the analytics action, and stays null until setAnalyticsAction is
        // called.
        return analyticsAction;
    }

    public void setMakeIconWhite(boolean makeIconWhite) {
        this.makeIconWhite = makeIconWhite;
    }

    public SpecialEntry( String name, int iconId, Uri uri, CharSequence description ) {
        this.name = name;
        setIconResId(iconId);
        // Constructors that take a resource id leave _icon null, so getIconDrawable returns null
        // for them.
        _icon = null;

        if( uri == null )
            uri = Uri.EMPTY;
        this.uri = uri;

        this._description = description;
    }

    public SpecialEntry( int nameId, int iconRes, Uri intent, CharSequence description, int itemsCount ) {
        // Resolves the string resource through the application and delegates with hidden set to
        // false.
        this(BaseApplication.get().getString(nameId), iconRes, intent, description, itemsCount);
    }

    public SpecialEntry( String name, int iconId, Uri uri, CharSequence description, int itemsCount ) {
        this(name, iconId, uri, description, itemsCount, false);
    }

    public SpecialEntry( String name, int iconId, Uri uri, CharSequence description, int itemsCount, boolean hidden ) {
        super(itemsCount);
        this.name = name;
        setIconResId(iconId);
        _icon = null;

        if( uri == null )
            uri = Uri.EMPTY;
        this.uri = uri;

        this._description = description;
        setHidden(hidden);

        if ((uri != null) && (("go_premium://".equals(uri.toString()) || "dorleria".equals(uri.getAuthority())) && !FileOps.isBackupsFolder(uri))) {
            makeIconWhite = false;
        }
    }

    public SpecialEntry( String name, Drawable icon, Uri uri, CharSequence description ) {
        this.name = name;
        // The Drawable constructors do not set an icon resource id.
        this._icon = icon;
        if( uri == null )
            uri = Uri.EMPTY;
        this.uri = uri;
        this._description = description;
    }

    public SpecialEntry( String name, Drawable icon, Uri uri, CharSequence description, int itemsCount ) {
        super(itemsCount);
        this.name = name;
        this._icon = icon;

        if( uri == null )
            uri = Uri.EMPTY;
        this.uri = uri;

        this._description = description;
    }

    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isTrashed() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getParentId() {
        return name;
    }

    @Override
    public Drawable getIconDrawable() {
        return _icon;
    }

    @Override
    public CharSequence getDescription() {
        return _description;
    }

    @Override
    public boolean isRoot() {
        // Every special entry is a root except music queue entries.
        return !(this instanceof MusicQueueEntry);
    }

    @Override
    public InputStream openContent() throws FileNotFoundException {
        return null;
    }

    @Override
    public void loadEntry() {
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public boolean shouldMakeIconWhite() {
        return makeIconWhite;
    }

    @Override
    public void bindViews(EntryViewHolder holder) {
        super.bindViews(holder);
        final TextView title = holder.getLabel();
        if (title != null && "go_premium://".equals(getFileKey())) {
            originalTitleTextViewColor = title.getCurrentTextColor();
            final Context context = holder.itemView.getContext();
            title.setTextColor(context.getResources().getColor(R.color.ms_primaryColor));
        }
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder) {
        final TextView title = holder.getLabel();
        if (title != null && "go_premium://".equals(getFileKey())) {
            // Puts back the color saved by bindViews. Other entries are left untouched.
            title.setTextColor(originalTitleTextViewColor);
        }
    }
}
