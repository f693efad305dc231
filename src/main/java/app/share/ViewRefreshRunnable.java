package app.share;

public final class ViewRefreshRunnable implements Runnable
{
    public final FullscreenDialog.ViewHostCallback owner;

    @Override
    public final void run()
    {
        // Reaches the outer FullscreenDialog through owner.this$0 and re-runs its layout.
        FullscreenDialog dialog = this.owner.this$0;
        dialog.updateLayout(dialog.contentView);
    }

    public ViewRefreshRunnable(FullscreenDialog.ViewHostCallback owner)
    {
        this.owner = owner;
    }
}
