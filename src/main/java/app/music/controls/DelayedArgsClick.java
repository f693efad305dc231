/*
 * Click listener that hides the owner's fullscreen player at once and then, 300 ms later on the
 * main handler, runs PlayDefaultTask to open the default URI with the stored args.
 */
package app.music.controls;

import android.os.Bundle;
import android.view.View;

import app.core2.BaseApplication;

public final class DelayedArgsClick implements View.OnClickListener
{
    public final MusicController owner;

    public final Bundle args;

    public DelayedArgsClick(MusicController destination, Bundle args)
    {
        this.owner = destination;
        this.args = args;
    }

    @Override
    public final void onClick(View view)
    {
        owner.hideFullscreen();
        BaseApplication.mainHandler.postDelayed(new PlayDefaultTask(owner, args), 300L);
    }
}
