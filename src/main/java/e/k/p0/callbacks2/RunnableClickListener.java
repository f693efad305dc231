/*
 * Turns a Runnable into a click listener that runs it on each click, ignoring the clicked view.
 */
package e.k.p0.callbacks2;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable action;

    public RunnableClickListener(Runnable run) {
        action = run;
    }

    @Override
    public final void onClick(View view) {
        action.run();
    }
}
