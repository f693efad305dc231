/*
 * Text-only sidebar header that reports disabled through isEnabled rather than _isEnabled, and
 * leaves its item view's focusability untouched.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.filemano.R;

public class SideBarTextHeaderEntry extends NoIntentEntry {
    public SideBarTextHeaderEntry(String displayName2) {
        super(displayName2, 0);
        setPermissions(R.layout.navigation_header_text_item);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
