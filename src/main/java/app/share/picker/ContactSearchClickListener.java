/*
 * Click handler that passes the picker's shared entry to contact search and then closes the
 * picker.
 */
package app.share.picker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.android.ui.FcBottomSharePickerActivity;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;

import app.backup.FileOps;

public final class ContactSearchClickListener implements View.OnClickListener {
    public final FcBottomSharePickerActivity activity;

    public ContactSearchClickListener(FcBottomSharePickerActivity fcBottomSharePickerActivity) {
        this.activity = fcBottomSharePickerActivity;
    }

    @Override
    public final void onClick(View view) {
        // The entry uri is turned into an openable uri for the search. The share args travel in
        // the intent under the "args" extra, together with the MIME type. The picker finishes as
        // soon as the search has started.
        Uri openableUri = FileOps.getOpenableUri(activity.shareArgs.entry.uri, null);
        Intent intent = new Intent();
        intent.putExtra("args", activity.shareArgs);
        ContactSearchFragment.startContactSearch(null, intent, activity, openableUri, activity.shareArgs.mimeType, false);
        activity.finish();
    }
}
