/*
 * Runnable that calls applyBookmarkColor with false on the task's owner, then refreshes the
 * drawer's content so the change shows.
 */
package app.music.controls;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

public final class HideDrawerRunnable implements Runnable {

    public final ResolveAndShowOtherTask task;
    public final NorveTroBrowserWithDrawer drawer;

    public HideDrawerRunnable(ResolveAndShowOtherTask task, NorveTroBrowserWithDrawer drawer) {
        this.task = task;
        this.drawer = drawer;
    }

    @Override
    public final void run() {
        MusicController.applyBookmarkColor(task.owner, false);
        drawer.refreshContent();
    }
}
