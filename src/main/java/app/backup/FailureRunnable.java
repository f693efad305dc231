/*
 * Error-path task that refreshes the owner's UI with both flags false, then posts a
 * ResetDialogRunnable to the UI thread to retry the login-checked open.
 */
package app.backup;

public final class FailureRunnable implements Runnable
{
    public final FileBrowserActivity.ErrorHandler host;

    public FailureRunnable(FileBrowserActivity.ErrorHandler host)
    {
        this.host = host;
    }

    @Override
    public final void run()
    {
        final FileBrowserActivity.ErrorHandler host = this.host;

        host.owner.refreshUi(false, false);
        host.owner.runOnUiThread(new ResetDialogRunnable(host));
    }
}
