/*
 * Runnable that refreshes the status line of a messages list. It optionally sets the text and
 * optionally shows or hides the progress indicator. It always makes the text visible and sets its
 * top margin.
 */
package app.chat;

import android.widget.FrameLayout;

import app.share.picker.ViewUtils;

import com.fenlerel.office.chat.MessagesListFragment;

public final class FragmentViewUpdater implements Runnable {
    public final MessagesListFragment fragment;
    public final int textRes;
    public final Boolean showIndicator;

    @Override
    public final void run() {
        // -1 means keep the current text.
        if (textRes != -1) {
            fragment.statusText.setText(textRes);
        }
        // A null Boolean leaves the indicator untouched; true shows it and false hides it.
        if (showIndicator != null) {
            if (showIndicator) {
                ViewUtils.show(fragment.statusIndicator);
            } else {
                ViewUtils.hideGone(fragment.statusIndicator);
            }
        }
        ViewUtils.show(fragment.statusText);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.statusText.getLayoutParams();
        int margin = MessagesListFragment.STATUS_MARGIN;
        // keep the status text below the top bar while that bar is visible
        layoutParams.setMargins(0, ViewUtils.isVisibleInHierarchy(fragment.topBar) ? margin + fragment.topBar.getHeight() : margin, 0, 0);
        // Setting the params back is what applies the new margin. For example, a 100-pixel visible
        // top bar gives STATUS_MARGIN + 100.
        fragment.statusText.setLayoutParams(layoutParams);
    }

    public FragmentViewUpdater(MessagesListFragment fragment, int textRes, Boolean showIndicator) {
        this.fragment = fragment;
        this.textRes = textRes;
        this.showIndicator = showIndicator;
    }
}
