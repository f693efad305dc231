package app.about.ui.upload;

/**
 * Told when an upload it started cannot complete.
 */
public interface UploadResultListener {
    void onUploadFailed(Throwable error);
}
