/*
 * Picks how a delayed tap opens a location. For an "account" URI while a current song has an entry
 * URI, it hands that song URI to UriOps.resolveSearchUri with a FolderOpenCallback carrying the
 * owner, fragment, target URI and args. Every other case calls owner.openLocation directly.
 */
package app.music.controls;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.backup.UriOps;

import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import java.util.Objects;

public final class AccountUriTask implements Runnable
{
    public final MusicController owner;
    public final Uri uri;
    public final Fragment fragment;
    public final Bundle args;

    public AccountUriTask(MusicController owner, Uri uri, Fragment fragment, Bundle args)
    {
        this.owner = owner;
        this.uri = uri;
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public final void run()
    {
        // Throws NullPointerException when no owner was given; uri must also be non-null because
        // getScheme is called on it.
        Objects.requireNonNull(owner);

        // Only the exact lowercase scheme "account" matches, since equals is case-sensitive; a
        // null scheme gives false.
        boolean isAccount = "account".equals(uri.getScheme());

        if (isAccount)
        {
            Song song = MusicService.getCurrentSong();

            if (song == null)
            {
                // Each direct-open branch casts fragment to DirFragment, so any other fragment
                // type throws ClassCastException here.
                owner.openLocation((DirFragment) fragment, uri, args);
            }
            else
            {
                Uri songUri = song.getEntryUri();

                if (songUri == null)
                {
                    owner.openLocation((DirFragment) fragment, uri, args);
                }
                else
                {
                    FolderOpenCallback folderOpenCallback =
                            new FolderOpenCallback
                                    (
                                            owner,
                                            fragment,
                                            uri,
                                            args
                                    );

                    UriOps.resolveSearchUri(songUri, folderOpenCallback);
                }
            }
        }
        else
        {
            owner.openLocation((DirFragment) fragment, uri, args);
        }
    }
}
