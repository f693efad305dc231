/*
 * Click listener that hides the owner's fullscreen player immediately and, 300 ms later on the
 * main handler, runs AccountUriTask with the stored URI, fragment and args.
 */
package app.music.controls;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.core2.BaseApplication;

public final class DelayedFragmentClick implements View.OnClickListener
{
    public final MusicController owner;
    public final Uri uri;
    public final Fragment fragment;
    public final Bundle args;

    public DelayedFragmentClick(MusicController owner, Uri uri,
                                Fragment fragment, Bundle args)
    {
        this.owner = owner;
        this.uri = uri;
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public final void onClick(View view)
    {
        // The fragment reference is held until the delayed task runs, and AccountUriTask casts it
        // to DirFragment only at that point.
        owner.hideFullscreen();
        BaseApplication.mainHandler.postDelayed(new AccountUriTask(owner, uri, fragment, args), 300L);
    }
}
