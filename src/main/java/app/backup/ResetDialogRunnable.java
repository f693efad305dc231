/*
 * UI-thread task, posted by FailureRunnable, that retries the owner's login-checked open with no
 * uri or arguments.
 */
package app.backup;

public final class ResetDialogRunnable implements Runnable
{
    public final FileBrowserActivity.ErrorHandler host;

    public ResetDialogRunnable(FileBrowserActivity.ErrorHandler host)
    {
        this.host = host;
    }

    @Override
    public final void run()
    {
        host.owner.openWithLoginCheck(null, null);
    }
}
