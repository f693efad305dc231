package app.errorreport;

/**
 * FinishRunnable notifies a context implementing this before finishing it.
 */
public interface ErrorListener {
    /**
     * Called before the activity is finished because of an error
     */
    void onError();
}
