/*
 * Shows a file or folder from a storage analysis as a list row whose size slot holds a percent of
 * the total. The description holds either a given text or the formatted byte size. Constructors
 * can override size, display name and description, with -1 and null meaning "use the file's own
 * value". The private holder switches the row between two looks, using the view's checked or
 * activated drawable state. Selected rows get the category's background, a selection icon and
 * optionally white text. Unselected rows get their saved text colors and the theme background
 * back.
 */
package com.fenlerel.libfilemng.entry;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.fragment.analyze.Category;
import app.ribbon.viewoptions.EntryViewHolder;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.util.FileUtils;

import java.io.File;

public class AnalyzeListEntry extends FileListEntry
{
	public Category cat;
    /**
     * -1 is the "no override" marker tested by hasSize and getSize; any other value, including 0,
     * replaces the file's own size.
     */
    private final long sizeOverride;
    private final String percent;
    private final String displayNameOverride;
    private final String descriptionOverride;

    public AnalyzeListEntry(File file, long sizeOverride, String percent)
    {
        super(file);
        this.percent = percent;
        this.sizeOverride = sizeOverride;
        this.descriptionOverride = this.displayNameOverride = null;
        // Directories in grid mode use the two-row layout too, so the percent and size rows both
        // have a place.
        _gridDirectoryLayoutResId = AppResources.Ids.file_list_item_two_rows;
    }

    public AnalyzeListEntry(File file, String percent)
    {
        this(file, -1L, percent);
    }

    public AnalyzeListEntry(File file, String displayNameOverride, String descriptionOverride,
                            long sizeOverride, String percent)
    {
        super(file);
        this.percent = percent;
        this.sizeOverride = sizeOverride;
        this.displayNameOverride = displayNameOverride;
        this.descriptionOverride = descriptionOverride;
        _gridDirectoryLayoutResId = AppResources.Ids.file_list_item_two_rows;
    }

    @Override
    public final EntryViewHolder createListViewHolder(View view)
    {
        return new ListEntryHolder(view);
    }

    /**
     * Looks up a theme attribute and returns the resource id it points to, resolving references,
     * so it can be passed to setBackgroundResource.
     */
    static int resolveThemeAttr(View view, int attrId)
    {
        TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(attrId, value, true);
        return value.resourceId;
    }

    /**
     * Scans the view's current drawable state and returns true as soon as checked or activated
     * appears; a null view counts as not activated.
     */
    static boolean isViewActivated(View view)
    {
        boolean result = false;
        if (view != null)
        {
            for (int state : view.getDrawableState())
            {
                if (state == android.R.attr.state_checked ||
                        state == android.R.attr.state_activated)
                    return true;
            }
        }
        return result;
    }

    private static final class ListEntryHolder extends ListEntryViewHolder
    {
        private ColorStateList percentColors;
        private ColorStateList descriptionColors;
        private ColorStateList nameColors;
        /**
         * True until the first bind has copied the views' text colors; the copy is made once per
         * holder so later white selection colors are never saved as defaults.
         */
        private boolean colorsCaptured = true;

        public ListEntryHolder(View view)
        {
            super(view);
        }

        private boolean isActivated() {return AnalyzeListEntry.isViewActivated(rootView.get());}

        @Override
        public final void setIcon(int resId)
        {
            // While the row is selected, icon updates from outside are dropped so they can't
            // replace the selection drawable that bind sets through super.setIcon.
            if (!isActivated())
                super.setIcon(resId);
        }

        @Override
        public final void setIcon(Drawable d)
        {
            if (!isActivated())
                super.setIcon(d);
        }

        @Override
        public final void setSecondaryIcon(Drawable d)
        {
            if (!isActivated())
                super.setSecondaryIcon(d);
        }

        @Override
        public final void bind(IListEntry entry)
        {
            View v = this.rootView.get();
            if (v == null || !(entry instanceof AnalyzeListEntry))
                return;
            super.bind(entry);
            AnalyzeListEntry iconEntry = (AnalyzeListEntry) entry;
            // Written after super.bind, so the percent and any overrides below are the final text
            // on the views.
            sizeView.setText(iconEntry.percent);

            if (iconEntry.descriptionOverride != null)
                this.descriptionView.setText(iconEntry.descriptionOverride);
            else
                this.descriptionView.setText(FileUtils.formatSize(iconEntry.getSize()));
            if (iconEntry.displayNameOverride != null)
                this.labelView.setText(iconEntry.displayNameOverride);

            if (colorsCaptured)
            {
                // Colors are read after super.bind but before the selection branch, so they are
                // the unselected colors.
                colorsCaptured = false;
                percentColors = sizeView.getTextColors();
                descriptionColors = descriptionView.getTextColors();
                nameColors = labelView.getTextColors();
            }

            if (isActivated())
            {
                if (iconEntry.cat != null)
                {
                	if (iconEntry.cat.changeSelectedTextColor)
                	{
	                    // -1 as an ARGB int has every bit set: opaque white, readable on the
	                    // category-colored background.
	                    sizeView.setTextColor(-1);
	                    descriptionView.setTextColor(-1);
	                    labelView.setTextColor(-1);
                    }
                    
                    // The category's color resource becomes the whole row's background, marking
                    // the selection.
                    v.setBackgroundResource(iconEntry.cat.colorId);
                }
                // Calls the superclass directly because this holder's own setIcon ignores calls
                // while the row is activated.
                super.setIcon(AppResources.DrawableIds.selection);
            }
            else
            {
                if (iconEntry.cat != null && iconEntry.cat.changeSelectedTextColor)
                {
                    // Restores the colors saved on first bind; only categories that whitened the
                    // text need this.
                    sizeView.setTextColor(percentColors);
                    descriptionView.setTextColor(descriptionColors);
                    labelView.setTextColor(nameColors);
                }

                // Without this reset, a recycled view would keep the category background from an
                // earlier selected binding.
                v.setBackgroundResource(resolveThemeAttr(v, AppResources.AttrIds.fb_list_item_bg));
            }
        }
    }

    @Override
    public final boolean hasSize()
    {
        // A size exists when one was given or the entry is a plain file; a directory built with -1
        // has none. Example: a folder with sizeOverride 4096 gives true and getSize 4096.
        return sizeOverride != -1 || !_isDirectory;
    }

    @Override
    public final long getSize()
    {
        // Falls back to FileListEntry's size only when no override was given.
        return sizeOverride != -1 ? sizeOverride : super.getSize();
    }
}
