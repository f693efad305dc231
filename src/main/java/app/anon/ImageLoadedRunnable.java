package app.anon;

import java.util.concurrent.BrokenBarrierException;

/**
 * One image of the list has loaded (or failed): its party arrives at the task's barrier, so the
 * task stops waiting once every image has arrived. A reset barrier lets it go at once.
 */
public class ImageLoadedRunnable implements Runnable {
    public final OurAppsManager.LoadItemsTask task;

    public ImageLoadedRunnable(OurAppsManager.LoadItemsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            if (task.barrier != null) {
                task.barrier.await();
            }
        } catch (InterruptedException | BrokenBarrierException e) {
            // the wait was given up; the list is returned without this image
        }
    }
}
