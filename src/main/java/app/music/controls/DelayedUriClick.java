/*
 * Click listener that hides the owner's fullscreen player at once. After a 300 ms delay on the
 * main handler, it runs PlayUriTask so the owner's host opens the stored URI with the stored args.
 */
package app.music.controls;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.core2.BaseApplication;

public final class DelayedUriClick implements View.OnClickListener
{
    public final MusicController owner;
    public final Uri uri;
    public final Bundle args;

    public DelayedUriClick(MusicController owner, Uri uri, Bundle args)
    {
        this.owner = owner;
        this.uri = uri;
        this.args = args;
    }

    @Override
    public final void onClick(View view)
    {
        owner.hideFullscreen();
        BaseApplication.mainHandler.postDelayed(new PlayUriTask(owner, uri, args), 300L);
    }
}
