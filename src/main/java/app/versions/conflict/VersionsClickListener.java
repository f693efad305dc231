/*
 * Opens the versions screen for the given file URI in the given activity when any button of the
 * dialog it is attached to is pressed; the button index is ignored.
 */
package app.versions.conflict;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

public final class VersionsClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Uri uri;

    public VersionsClickListener(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VersionsFragment.openVersions(activity, uri);
    }
}
