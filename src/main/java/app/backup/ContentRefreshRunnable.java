/*
 * Runnable that asks its holder's outer object for the bar controller and refreshes the bar when a
 * controller exists; a null controller makes the run do nothing.
 */
package app.backup;

import agitation.AgitationBar;
import agitation.AgitationBarController;

public final class ContentRefreshRunnable implements Runnable {
    public final ActivityHolder holder;

    public ContentRefreshRunnable(ActivityHolder activityHolder) {
        this.holder = activityHolder;
    }

    @Override
    public final void run() {
        AgitationBar.Controller controller = this.holder.outer.getAgitationBarController();
        // The cast assumes the controller is an AgitationBarController; any other implementation
        // would throw ClassCastException here.
        if (controller != null) {
            ((AgitationBarController) controller).refreshBar();
        }
    }
}
