package app.core;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.backup.open.FileOpenListener;

/**
 * The launcher's FileOpenListener (FileBrowserActivity.createFileOpenListener): it is bound to the
 * browser whose opened files it follows.
 */
public final class NorveTroOpenListener implements FileOpenListener {

    public final NorveTroBrowserWithDrawer browser;

    public NorveTroOpenListener(NorveTroBrowserWithDrawer browser) {
        this.browser = browser;
    }
}
