/*
 * Carries the showcase view that a fade-out animation hides and cleans up.
 */
package ui.showcase;

import com.fenlerel.showcase.ShowcaseView;

public class FadeOutHolder implements Transition.FadeOutCallback {

    public final ShowcaseView showcase;

    public FadeOutHolder(ShowcaseView showcase) {
        this.showcase = showcase;
    }
}
