package app.share;

public final class HostRefreshRunnable implements Runnable
{
    public final FullscreenDialog host;

    @Override
    public final void run()
    {
        FullscreenDialog dialog = this.host;
        // Defers the layout update until the content view processes its message queue.
        dialog.contentView.post(new HostPostRefreshRunnable(dialog));
    }

    public HostRefreshRunnable(FullscreenDialog host)
    {
        this.host = host;
    }
}
