package com.fenlerel.worker;

import android.util.Log;

import java.io.IOException;

/**
 * Owns one thread that runs doWork once; it starts with its group, or at once if the group is
 * already started and not stopped.
 */
public abstract class Worker {
    public final WorkerGroup group;
    final boolean interruptible;
    protected final String name;
    protected volatile boolean stopRequested;
    protected final Thread thread;

    protected abstract void doWork() throws IOException;

    public void onWorkDone() {
    }

    public Worker(String name, boolean interruptible, WorkerGroup group) {
        this.interruptible = interruptible;
        // A null name falls back to "Worker", which is used as the log tag.
        if (name == null) {
            name = "Worker";
        }
        this.name = name;
        // Without a group, a private one-worker group is made; its thread starts only after
        // startAll on that group.
        if (group == null) {
            group = new WorkerGroup();
        }
        this.group = group;
        this.thread = new Thread() {
            @Override
            public final void run() {
                // Waits while the group lock is held, by startAll or by a caller making this worker
                // for a running group, so the subclass constructor has set its fields first.
                synchronized (Worker.this.group) {
                }
                try {
                    Worker.this.doWork();
                } catch (Throwable th) {
                    Log.e(Worker.this.name, "", th);
                } finally {
                    // a worker that ends without being asked to stop stops the whole group
                    if (Worker.this.stopRequested) {
                        Worker.this.group.unregister(Worker.this);
                    } else {
                        Worker.this.group.stopAll();
                    }
                }
                // Runs on the worker thread after the group bookkeeping, even when doWork threw.
                try {
                    Worker.this.onWorkDone();
                } catch (Throwable th3) {
                    Log.e(Worker.this.name, "", th3);
                }
            }
        };
        // A subclass FooWorker gets the thread name "wrk-FooWorker".
        this.thread.setName("wrk-" + getClass().getSimpleName());
        // Must stay last: registering starts the thread at once if the group runs. A subclass made
        // for a running group must be made under the group lock, or doWork may see its fields unset.
        this.group.register(this);
    }
}
