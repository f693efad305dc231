/*
 * Click listener that hides the owner's fullscreen player immediately and schedules a
 * FragmentInstallRunnable, built from the owner and stored args, to run 300 ms later on the main
 * handler.
 */
package app.music.controls;

import android.os.Bundle;
import android.view.View;

import app.core2.BaseApplication;

public final class DelayedBundleClick implements View.OnClickListener
{
    public final MusicController owner;
    public final Bundle args;

    public DelayedBundleClick(MusicController owner, Bundle args)
    {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void onClick(View view)
    {
        owner.hideFullscreen();
        BaseApplication.mainHandler.postDelayed(new FragmentInstallRunnable(owner, args), 300L);
    }
}
