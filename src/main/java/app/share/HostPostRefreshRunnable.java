package app.share;

public final class HostPostRefreshRunnable implements Runnable
{
    public final FullscreenDialog host;

    @Override
    public final void run()
    {
        FullscreenDialog dialog = this.host;
        // Runs from the content view's queue, posted by HostRefreshRunnable.
        dialog.updateLayout(dialog.contentView);
    }

    public HostPostRefreshRunnable(FullscreenDialog host)
    {
        this.host = host;
    }
}
