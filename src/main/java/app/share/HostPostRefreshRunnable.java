/*
 * Runs the FullscreenDialog layout again with its current content view; HostRefreshRunnable posts
 * it to that view's message queue.
 */
package app.share;

public final class HostPostRefreshRunnable implements Runnable
{
    public final FullscreenDialog host;

    @Override
    public final void run()
    {
        host.updateLayout(host.contentView);
    }

    public HostPostRefreshRunnable(FullscreenDialog host)
    {
        this.host = host;
    }
}
