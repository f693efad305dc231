/*
 * When run, scrolls the dialog's nested scroll view back to its top-left origin.
 */
package app.chat;

import com.fenlerel.filemano.R;

public final class ScrollToTopRunnable implements Runnable {
    public final ChatPropertiesDialog dialog;

    public ScrollToTopRunnable(ChatPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.findViewById(R.id.nested_scroll_view).scrollTo(0, 0);
    }
}
