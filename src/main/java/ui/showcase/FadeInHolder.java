/*
 * Carries the showcase view that a fade-in animation needs to make visible.
 */
package ui.showcase;

import com.fenlerel.showcase.ShowcaseView;

public class FadeInHolder implements Transition.FadeInCallback  {
    
    public final ShowcaseView showcase;
    
    public FadeInHolder(ShowcaseView showcase) {
        this.showcase = showcase;
    }
}
