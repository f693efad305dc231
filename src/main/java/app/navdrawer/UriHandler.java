/*
 * Handles a drawer entry tap (click true) or long press; true means handled.
 */
package app.navdrawer;

import android.view.View;

import app.accounts.files.FileEntry;

public interface UriHandler {
    boolean handleUri(NavDrawerHost host, boolean click, FileEntry e, View itemView);
}
