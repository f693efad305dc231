/*
 * Callbacks an update check reports through: a found URL, none found, and completion.
 */
package app.updates;

public interface UpdateListener
{
    void onNoUrlReceived();

    void onUrlReceived(String updateUrl);

    void onCheckFinished();
}
