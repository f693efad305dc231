/*
 * Runnable that plays the adapter's shared selection animation on one item view; the adapter
 * argument is unused.
 */
package app.ribbon.viewoptions;

import android.view.View;

public class AnimationStarter implements Runnable {
    public final View view;

    public AnimationStarter(EntryAdapter entryAdapter, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.startAnimation(EntryAdapter.selectionAnimation);
    }
}
