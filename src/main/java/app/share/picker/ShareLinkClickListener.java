/*
 * Click handler that opens the share-link screen for the picker's entry and then closes the
 * picker.
 */
package app.share.picker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.android.ui.FcBottomSharePickerActivity;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.about.OfflineFiles;
import app.analytics.events.Analytics;
import app.backup.FileOps;

import java.util.Objects;

public final class ShareLinkClickListener implements View.OnClickListener {
    public final FcBottomSharePickerActivity activity;

    public ShareLinkClickListener(FcBottomSharePickerActivity fcBottomSharePickerActivity) {
        this.activity = fcBottomSharePickerActivity;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(activity);
        // When chat is unsupported or the entry is in the vault, the click does nothing and the
        // picker stays open.
        if (OfflineFiles.isChatSupported() && !activity.shareArgs.vault) {
            Uri openableUri = FileOps.getOpenableUri(activity.shareArgs.entry.uri, null);
            Intent intent = AvatarView.ShareIntents.createShareLinkIntent(activity, openableUri);
            intent.putExtra("args", activity.shareArgs);
            // The back intent extra is removed from the new intent. The share_link_counts
            // analytics event is sent before the picker finishes.
            intent.removeExtra("on_back_intent");
            CommonUtils.startActivity(activity, intent);
            Analytics.newEvent("share_link_counts").send();
            activity.finish();
        }
    }
}
