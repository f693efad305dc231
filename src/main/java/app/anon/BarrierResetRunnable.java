/*
 * Resets the load task's barrier when run, which breaks a compute thread still waiting on image
 * loads; it does nothing if no barrier exists yet.
 */
package app.anon;

import java.util.concurrent.CyclicBarrier;

public class BarrierResetRunnable implements Runnable {
    public final OurAppsManager.LoadItemsTask task;

    public BarrierResetRunnable(OurAppsManager.LoadItemsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        CyclicBarrier barrier = this.task.barrier;
        if (barrier != null) {
            barrier.reset();
        }
    }
}
