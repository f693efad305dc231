/*
 * Starts and stops a set of workers together. Every method locks the group, the same lock that
 * Worker threads take before doWork.
 */
package com.fenlerel.worker;

import com.fenlerel.android.ui.Debug;

import java.util.ArrayList;
import java.util.List;

public class WorkerGroup {
    private boolean started;
    public volatile boolean stopped;
    private List<Worker> workers = new ArrayList<>();

    public synchronized void stopAll() {
        // Only the first call acts; non-interruptible workers only see stopped.
        if (!this.stopped) {
            this.stopped = true;
            for (Worker worker : this.workers) {
                if (worker.interruptible) {
                    worker.thread.interrupt();
                }
            }
        }
    }

    final synchronized void register(Worker worker) {
        this.workers.add(worker);
        // Late joiners start at once while the group runs; after stopAll they are kept in the list
        // but never started.
        if (this.started && !this.stopped) {
            worker.thread.start();
        }
    }

    public final synchronized void startAll() {
        if (!this.started) {
            this.started = true;
            for (Worker worker : this.workers) {
                worker.thread.start();
            }
        }
    }

    final synchronized void unregister(Worker worker) {
        Debug.check(this.workers.remove(worker));
    }
}
