/*
 * Hands an opened folder location to the owning MusicController once a URI has been resolved. The
 * constructor captures the fragment, the fallback URI and the arguments. The onUriResolved
 * callback then calls openLocation with the resolved URI, or with the captured URI when resolution
 * yields nothing.
 */
package app.music.controls;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.backup.FileOps;

public final class FolderOpenCallback implements FileOps.UriHandler
{
    public final MusicController owner;

    public final Fragment fragment;
    public final Uri uri;
    public final Bundle arguments;

    public FolderOpenCallback(MusicController owner, Fragment fragment, Uri uri, Bundle arguments)
    {
        this.owner = owner;
        this.fragment = fragment;
        this.uri = uri;
        this.arguments = arguments;
    }

    /**
     * The parameter shadows the uri field, so this.uri is the captured fallback. The fragment must
     * be a DirFragment, or each cast below throws ClassCastException.
     */
    @Override
    public final void onUriResolved(Uri uri)
    {
        if (uri == null)
        {
            owner.openLocation((DirFragment) fragment, this.uri, arguments);
        }
        else
        {
            // A second resolution step through FileOps can still fail; a null result falls back to
            // the captured URI, just as a null callback argument does.
            Uri resolved = FileOps.resolveUri(uri);
            if (resolved == null)
                owner.openLocation((DirFragment) fragment, this.uri, arguments);
            else
                owner.openLocation((DirFragment) fragment, resolved, arguments);
        }
    }
}
