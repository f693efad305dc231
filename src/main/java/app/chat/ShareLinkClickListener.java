/*
 * Handles taps on the share link row. When the link is public, it copies the stored link and
 * confirms with a toast. Otherwise it asks for a new link and shows progress, and
 * ShareLinkCallback redraws the row when the request ends.
 */
package app.chat;

import android.view.View;
import android.widget.Toast;

import com.fenlerel.connect.common.files.Details;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.AvatarView;

import app.share.picker.ViewUtils;

public class ShareLinkClickListener implements View.OnClickListener {
    public final boolean isPublic;
    public final Details details;
    public final View progress;
    public final FilePropertiesDialog dialog;

    public ShareLinkClickListener(FilePropertiesDialog dialog, boolean isPublic, Details details, View progress) {
        this.dialog = dialog;
        this.isPublic = isPublic;
        this.details = details;
        this.progress = progress;
    }

    @Override
    public void onClick(View view) {
        if (isPublic) {
            AvatarView.ShareLinks.copyLink(details.getShareInfo().getPublicShareLink());
            Toast.makeText(dialog.getContext(), R.string.link_copied, Toast.LENGTH_SHORT).show();
        } else {
            // Removing the listener blocks repeat taps while the request runs; updateShareLink
            // sets a fresh listener when it redraws.
            dialog.shareLinkView.setOnClickListener(null);
            ViewUtils.show2(progress);
            AvatarView.ShareLinks.shareLink(details, true, new ShareLinkCallback(this));
        }
    }
}
