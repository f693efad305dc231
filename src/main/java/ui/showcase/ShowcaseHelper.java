package ui.showcase;

import com.fenlerel.showcase.ShowcaseView;

/**
 * Hides a {@link Dismissible} that is a {@link ShowcaseView}.
 */
public final class ShowcaseHelper {
    /**
     * The argument must be a ShowcaseView, or the cast throws. It passes true to hide.
     */
    public static void hide(Dismissible showcaseView) {
        ShowcaseView instance = (ShowcaseView) showcaseView;
        instance.hide(true);
    }
}
