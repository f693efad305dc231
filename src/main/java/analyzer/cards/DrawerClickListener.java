/*
 * Handles the confirmation result for an analyzer drawer entry. On confirm it opens the analyzer
 * at the entry's uri, name and container, labelled as coming from the navigation drawer; on cancel
 * it does nothing.
 */
package analyzer.cards;

import com.fenlerel.analyzer2.AnalyzerDrawerEntry;
import com.fenlerel.files.home.MelveTorFragment;

import app.core.DialogCallback;

import java.util.Objects;

public final class DrawerClickListener implements DialogCallback {
    public final AnalyzerDrawerEntry.EntryClickListener entryHolder;

    @Override
    public final void onResult(boolean confirmed) {
        AnalyzerDrawerEntry.EntryClickListener listener = this.entryHolder;
        // A null listener throws here, even for a cancelled result.
        Objects.requireNonNull(listener);
        if (confirmed) {
            AnalyzerDrawerEntry analyzerDrawerEntry = listener.owner;
            MelveTorFragment.openAnalyzer(analyzerDrawerEntry.uri, analyzerDrawerEntry.name, AnalyzerDrawerEntry.getContainer(analyzerDrawerEntry), "Navigation Drawer");
        }
    }

    public DrawerClickListener(AnalyzerDrawerEntry.EntryClickListener listener) {
        this.entryHolder = listener;
    }
}
