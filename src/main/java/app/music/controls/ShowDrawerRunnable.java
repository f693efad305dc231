/*
 * Runnable that calls applyBookmarkColor with true on the task's owner, then refreshes the drawer
 * content; the hide runnable passes false instead.
 */
package app.music.controls;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

public final class ShowDrawerRunnable implements Runnable {

    public final NorveTroBrowserWithDrawer drawer;

    public final ResolveAndShowTask task;

    public ShowDrawerRunnable(ResolveAndShowTask task, NorveTroBrowserWithDrawer drawer) {
        this.task = task;
        this.drawer = drawer;
    }

    @Override
    public final void run() {
        MusicController.applyBookmarkColor(task.owner, true);
        drawer.refreshContent();
    }
}
