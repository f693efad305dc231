package app.share;

public final class ViewRefreshRunnable implements Runnable
{
    public final FullscreenDialog owner;

    @Override
    public final void run()
    {
        // Re-runs the layout of the dialog whose host view changed width.
        owner.updateLayout(owner.contentView);
    }

    public ViewRefreshRunnable(FullscreenDialog owner)
    {
        this.owner = owner;
    }
}
