/*
 * Once the Uri is resolved, builds the location path shown in a properties dialog. It combines the
 * FileOps location info for that Uri with the item name from the fragment's args, then hides the
 * progress spinner and shows the path.
 */
package app.dialogs.prompt;

import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.backup.FileOps;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.dialog.PropertiesDialogFragment;

import java.util.List;

public final class PropertiesPathCallback implements FileOps.UriHandler {
    public final PropertiesDialogFragment fragment;

    public PropertiesPathCallback(PropertiesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onUriResolved(Uri uri) {
        PropertiesDialogFragment frag = this.fragment;
        List<LocationInfo> locations = FileOps.getLocationInfo2(uri);
        PropertiesDialogFragment.Companion companion = PropertiesDialogFragment.Companion;
        PropertiesDialogFragment.Args fragmentArgs = frag.args;

        // The companion helper builds the text; this class only passes it the resolved locations
        // and the name.
        String path = companion.buildLocationPath(locations, fragmentArgs.getName());
        ProgressBar spinner = frag.pathSpinner;

        spinner.setVisibility(View.GONE);
        TextView pathView = frag.pathTxt;
        pathView.setText(path);
    }
}
