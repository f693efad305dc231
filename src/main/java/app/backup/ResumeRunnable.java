/*
 * Deferred task that calls maybeShowPremiumPopup on the resume handler's owning activity.
 */
package app.backup;

public final class ResumeRunnable implements Runnable
{
    public final FileBrowserActivity.ResumeHandler host;

    public ResumeRunnable(FileBrowserActivity.ResumeHandler host)
    {
        this.host = host;
    }

    @Override
    public final void run()
    {
        host.owner.maybeShowPremiumPopup();
    }
}
