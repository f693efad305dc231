/*
 * Task that shows a showcase, with the given visible flag, only if it has not been recorded as
 * already shown.
 */
package ui.showcase;

import com.fenlerel.showcase.ShowcaseView;

public class ShowcaseDismisser implements Runnable {
    public final ShowcaseView showcase;
    public final boolean visible;

    public ShowcaseDismisser(ShowcaseView showcase, boolean visible) {
        this.showcase = showcase;
        this.visible = visible;
    }

    @Override
    public void run() {
        // The store is checked when the task runs, not when it is created.
        if (!showcase.showcaseStore.hasBeenShown()) {
            showcase.display(visible);
        }
    }
}
