/*
 * Presents one storage-analysis category (a type of file with its total size and share) as a row
 * in the file list. The entry holds the category, raw byte size, a preformatted percent string and
 * the current category mode. Its private holder binds these onto the two-row layout: it shows the
 * percent in place of a size and hides the per-row menu. In ALL mode it also tints the label with
 * the category color.
 */
package com.fenlerel.libfilemng.entry;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.fragment.analyze.AnalyzeDirFragment;
import com.fenlerel.libfilemng.fragment.analyze.Category;
import com.fenlerel.libfilemng.library.LibraryEntry;
import app.ribbon.viewoptions.EntryViewHolder;
import com.fenlerel.office.filesList.IListEntry;

public class AnalyzeCategoryEntry extends LibraryEntry
{
	public final Category category;
	private final long size;
	private final String percent;
	private final AnalyzeDirFragment.CategoryMode catMode;

	public AnalyzeCategoryEntry(Uri uri, String fileName, CharSequence ext, long size, Category cat, String percent, AnalyzeDirFragment.CategoryMode catMode)
	{
		super(uri, fileName, -1, ext);
		// Category rows always use the two-row item layout, whose second row carries the percent
		// string written in bind.
		_layoutResId = AppResources.Ids.file_list_item_two_rows;
		this.category = cat;
		this.size = size;
		this.percent = percent;
		this.catMode = catMode;
	}

	@Override
	public final boolean hasThumbnail()
	{
		return false;
	}

	@Override
	public final int getIcon()
	{
		return category.icon;
	}

	@Override
	public final EntryViewHolder createListViewHolder(View view)
	{
		return new CategoryEntryHolder(view);
	}

	@Override
	public final long getSize()
	{
		return size;
	}

	@Override
	public final boolean hasSize()
	{
		return true;
	}

	private static final class CategoryEntryHolder extends ListEntryViewHolder
	{
		public CategoryEntryHolder(View view)
		{
			super(view);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public final void bind(IListEntry entry)
		{
			View v = this.rootView.get();
			if (v == null || !(entry instanceof AnalyzeCategoryEntry))
				return;
			// Checks run before super.bind, so a detached view or a foreign entry type leaves the
			// row untouched.
			super.bind(entry);
			AnalyzeCategoryEntry iconEntry = (AnalyzeCategoryEntry) entry;
			View popupBtn = v.findViewById(AppResources.MenuIds.entry_item_menu);
			// INVISIBLE rather than GONE keeps the menu button's layout space, so category rows
			// line up with ordinary rows; the visibility check avoids a redundant set.
			if (popupBtn.getVisibility() != View.INVISIBLE)
				popupBtn.setVisibility(View.INVISIBLE);
			// Only in ALL mode is the label recolored with the category's color resource; other
			// modes leave the label color as it is.
			if (iconEntry.catMode == AnalyzeDirFragment.CategoryMode.ALL)
				this.labelView.setTextColor(v.getResources().getColor(iconEntry.category.colorId));

			// The size slot shows the percent string, while getSize still reports the raw byte
			// count to callers that sort or sum.
			setSizeText(iconEntry.percent);
		}
	}
}
