package app.download.task;

/**
 * Marker for listeners of a {@link DownloadThread}.
 */
public interface DownloadListener {
}
