/*
 * Posts a HostPostRefreshRunnable to the dialog's content view, so the layout update runs on a
 * later pass of that view's queue instead of right away.
 */
package app.share;

public final class HostRefreshRunnable implements Runnable
{
    public final FullscreenDialog host;

    @Override
    public final void run()
    {
        host.contentView.post(new HostPostRefreshRunnable(host));
    }

    public HostRefreshRunnable(FullscreenDialog host)
    {
        this.host = host;
    }
}
