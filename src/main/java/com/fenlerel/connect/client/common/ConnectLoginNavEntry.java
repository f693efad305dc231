/*
 * A drawer list entry built from a label and drawn with the login header item layout, whose getUri
 * always returns the fixed login URI.
 */
package com.fenlerel.connect.client.common;

import android.net.Uri;

import com.fenlerel.connect.client.R;
import com.fenlerel.libfilemng.entry.NoIntentEntry;
import com.fenlerel.office.filesList.IListEntry;

public class ConnectLoginNavEntry extends NoIntentEntry {
	public ConnectLoginNavEntry(String label) {
		super(label, 0);
		_layoutResId = R.layout.drawer_top_header_item_login;
	}

	@Override
    public final Uri getUri() {
        return IListEntry.LOGIN_URI;
    }
}
