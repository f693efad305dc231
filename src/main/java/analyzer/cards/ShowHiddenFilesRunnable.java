/*
 * Turns on hidden files for a largest-folders fragment, but only when the show-hidden premium
 * entry is available; the fragment's dirLoader must be a DeepSizeLoader or the cast throws.
 */
package analyzer.cards;

import com.fenlerel.analyzer2.LargestFoldersFragment;
import com.fenlerel.registration2.types.PremiumFeatures;

public final class ShowHiddenFilesRunnable implements Runnable {
    public final LargestFoldersFragment fragment;

    @Override
    public final void run() {
        LargestFoldersFragment largestFoldersFragment = this.fragment;
        if (PremiumFeatures.isAvailable(largestFoldersFragment.getLifecycleActivity(), PremiumFeatures.ANALYZER_SHOW_HIDDEN_FILES_ENTRY)) {
            DeepSizeLoader deepSizeLoader = (DeepSizeLoader) largestFoldersFragment.dirLoader;
            // The flag is set and onContentChanged called while holding the loader's monitor, so
            // code synchronized on the same loader sees both together.
            synchronized (deepSizeLoader) {
                ((DeepSizeLoader.DeepSizeParams) deepSizeLoader.getState()).showHidden2 = true;
                deepSizeLoader.onContentChanged();
            }
        }
    }

    public ShowHiddenFilesRunnable(LargestFoldersFragment largestFoldersFragment) {
        this.fragment = largestFoldersFragment;
    }
}
