/*
 * Starts the fragment's showInstructionAnimator when run, keeping only a reference to the fragment
 * it acts on.
 */
package e.k.pcftui;

import com.fenlerel.http_server.PcftFragment;

public final class ServerStartRunnable implements Runnable
{
    public final PcftFragment fragment;

    public ServerStartRunnable(PcftFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        PcftFragment _this = this.fragment;
        _this.showInstructionAnimator.start();
    }
}
