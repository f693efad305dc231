/*
 * Callbacks a showcase fires as it is shown, touched, dismissed and hidden, plus a shared no-op
 * implementation.
 */
package ui.showcase;

import android.view.MotionEvent;

import com.fenlerel.showcase.ShowcaseView;

public interface ShowcaseListener {
    /**
     * Shared listener whose four callbacks do nothing, for callers that need a non-null listener.
     */
    ShowcaseListener EMPTY_LISTENER = new ShowcaseListener() {
        @Override public void onShow(ShowcaseView showcaseView) { }
        @Override public void onTouch(MotionEvent event, ShowcaseView view) { }
        @Override public void onDismiss(ShowcaseView showcaseView) { }
        @Override public void onHide(ShowcaseView showcaseView) { }
    };

    void onShow(ShowcaseView view);
    void onTouch(MotionEvent event, ShowcaseView showcaseView);
    void onDismiss(ShowcaseView showcaseView);
    void onHide(ShowcaseView showcaseView);
}
