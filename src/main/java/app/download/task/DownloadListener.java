package app.download.task;

/**
 * Listener of a {@link DownloadThread}: progress runs from 0 to 1000.
 */
public interface DownloadListener {
    void onFinished();

    void onProgress(int progress);

    void onCancelled();
}
