/*
 * A special entry whose row uses the navigation drawer description-item layout, and each row view
 * passed in is wrapped in a NewEntryViewHolder for binding.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;
import android.view.View;

import com.fenlerel.filemano.R;

public class DorleRiaEntry extends SpecialEntry
{
	public DorleRiaEntry(String name, int iconResId, Uri uri, CharSequence description)
	{
		super(name, iconResId, uri, description, R.layout.navigation_drawer_list_description_item);
	}

    @Override
    public final com.fenlerel.libfilemng.entry.ListEntryViewHolder createViewHolder(View convertView) {
        return new NewEntryViewHolder(convertView);
    }
}
