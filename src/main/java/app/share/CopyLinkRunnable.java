/*
 * Copies the share intent's text extra to the clipboard as plain text, shows a short confirmation
 * toast, then finishes the picker activity.
 */
package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.BottomSharePickerActivity;

public final class CopyLinkRunnable implements Runnable {
    public final BottomSharePickerActivity activity;

    public CopyLinkRunnable(BottomSharePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String shareLink = activity.shareIntent.getStringExtra(Intent.EXTRA_TEXT);
        ClipData clipData;

        // The link is expected to be non-empty by the time this runs.
        Debug.check(!TextUtils.isEmpty(shareLink));
        clipData = ClipData.newPlainText(null, shareLink);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
        Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
        // Finishing comes last, so the picker closes only after the link is on the clipboard.
        activity.finish();
    }
}
