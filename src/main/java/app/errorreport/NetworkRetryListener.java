package app.errorreport;

/**
 * NoInternetDialog checks its dismiss listener for this after opening Wi-Fi settings.
 */
public interface NetworkRetryListener {
    /**
     * Called after the user opens the Wi-Fi settings from the no internet dialog.
     */
    void onRetry();
}
