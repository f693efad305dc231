package app.music.controls;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.backup.FileBrowserActivity;

public final class HideDrawerRunnable implements Runnable {

    public final ResolveAndShowOtherTask task;
    public final NorveTroBrowserWithDrawer drawer;

    public HideDrawerRunnable(ResolveAndShowOtherTask u, NorveTroBrowserWithDrawer n) {
        this.task = u;
        this.drawer = n;
    }

    @Override
    public final void run() {
        ResolveAndShowOtherTask u = this.task;
        FileBrowserActivity n = this.drawer;
        // Applies the bookmark colour with false, then refreshes; ShowDrawerRunnable passes true.
        MusicController.applyBookmarkColor(u.owner, false);
        n.refreshContent();
    }
}
