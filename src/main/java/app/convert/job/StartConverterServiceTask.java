/*
 * Runs the activity's loadEntryTask on a new BgThread, so the load happens off the calling thread.
 * Each run starts another thread.
 */
package app.convert.job;

import app.tasks.BgThread;

import com.fenlerel.fc_common.converter.ConverterActivity.LoadEntryTask;

import java.util.Objects;

public final class StartConverterServiceTask implements Runnable {
    public final LoadEntryTask owner;

    public final void run() {
        LoadEntryTask owner = this.owner;
        Objects.requireNonNull(owner);
        new BgThread(owner.activity.loadEntryTask).start();
    }

    public StartConverterServiceTask(LoadEntryTask owner) {
        this.owner = owner;
    }
}
