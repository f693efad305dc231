package app.music.controls;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.backup.FileBrowserActivity;

public final class ShowDrawerRunnable implements Runnable {

    public final NorveTroBrowserWithDrawer drawer;

    public final ResolveAndShowTask task;

    public ShowDrawerRunnable(ResolveAndShowTask task, NorveTroBrowserWithDrawer drawer) {
        this.task = task;
        this.drawer = drawer;
    }

    @Override
    public final void run() {
        ResolveAndShowTask t = this.task;
        FileBrowserActivity n = this.drawer;
        // Applies the bookmark colour with true, then refreshes; HideDrawerRunnable is the same
        // with false.
        MusicController.applyBookmarkColor(t.owner, true);
        n.refreshContent();
    }
}
