/*
 * Runs FileBrowserActivity's startup as one posted task, in a fixed order: init, then a state
 * update, then completion.
 */
package app.backup;

public final class MainActivityStartup implements Runnable {
    public final FileBrowserActivity activity;

    public MainActivityStartup(FileBrowserActivity fileBrowserActivity) {
        this.activity = fileBrowserActivity;
    }

    @Override
    public final void run() {
        FileBrowserActivity activity = this.activity;
        activity.initStartup();
        activity.updateState();
        activity.completeStartup();
    }
}
