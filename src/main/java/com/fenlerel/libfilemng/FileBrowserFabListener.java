/*
 * Passes floating-action-menu events on to the file browser. Showing the menu and clearing the
 * selected item call static FileBrowserActivity methods, and toggling refreshes the current
 * fragment.
 */
package com.fenlerel.libfilemng;

import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.fab.FabMenuController;
import com.fenlerel.libfilemng.fragment.FabMenuHost;

final class FileBrowserFabListener implements FabMenuController.FabVisibilityListener {
    final FileBrowserActivity activity;

    FileBrowserFabListener(FileBrowserActivity fileBrowserActivity) {
        this.activity = fileBrowserActivity;
    }

    @Override
    public final void onMenuShown() {
        FileBrowserActivity.releaseResources();
    }

    @Override
    public final void onMenuToggled() {
        Fragment fragment = this.activity.getFragment();
        // Only fragments that implement FabMenuHost are refreshed; a null fragment or any other
        // fragment is left alone.
        if (fragment instanceof FabMenuHost) {
            ((FabMenuHost) fragment).refresh();
        }
    }

    @Override
    public final void onSelectedItemCleared() {
        FileBrowserActivity.restoreDefaults();
    }
}
