/*
 * Runnable that captures a file browser host and an analyzer fragment at construction and, when
 * run, asks the host to show that fragment.
 */
package app.melvetor.home;

import com.fenlerel.analyzer2.AnalyzerFragment;

import e.k.navigation.open.FileBrowserHost;

public final class AnalyzerRefreshTask implements Runnable {
    public final FileBrowserHost host;
    public final AnalyzerFragment analyzer;

    @Override
    public void run() {
        host.showFragment(analyzer);
    }

    public AnalyzerRefreshTask(FileBrowserHost fileBrowserHost, AnalyzerFragment analyzerFragment) {
        host = fileBrowserHost;
        analyzer = analyzerFragment;
    }
}
