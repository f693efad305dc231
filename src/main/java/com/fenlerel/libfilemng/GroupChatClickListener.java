/*
 * Click handler that opens the chat for one group: it builds a MessagesActivity intent from the
 * group profile's id and starts it from the stored browser activity.
 */
package com.fenlerel.libfilemng;

import android.content.Intent;
import android.view.View;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.office.chat.MessagesActivity;
import app.backup.FileBrowserActivity;

final class GroupChatClickListener implements View.OnClickListener {
    final FileBrowserActivity activity;
    final GroupProfile profile;

    GroupChatClickListener(FileBrowserActivity fileBrowserActivity, GroupProfile groupProfile) {
        this.activity = fileBrowserActivity;
        this.profile = groupProfile;
    }

    @Override
    public final void onClick(View view) {
        // The id is read at each click, not when the listener is made.
        Intent intent = MessagesActivity.createIntent(this.activity, this.profile.getId());
        this.activity.startActivity(intent);
    }
}
