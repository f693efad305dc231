package app.chat;

import android.content.Context;
import android.content.Intent;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.ChatNotificationManager;
import com.fenlerel.office.util.DialogUtils;

import app.core2.BaseApplication;
import app.messaging.Flags;
import app.messaging.Registrable;

/**
 * The "contact" push: a person from the user's contacts joined; shows a notification that opens
 * the file browser.
 */
public class ContactJoinedNotifier implements Registrable<AccountProfile> {
    @Override
    public Class<AccountProfile> loadClass(String key) {
        return "contact".equals(key) ? AccountProfile.class : null;
    }

    @Override
    public boolean handle(Context context, String key, AccountProfile profile, Flags flags) {
        if (profile == null) {
            return false;
        }
        String appName = BaseApplication.get().getString(R.string.app_name);
        String text = BaseApplication.get().getString(R.string.chat_notification_new_contact_joined2, appName);
        Intent intent = new Intent();
        intent.setComponent(DialogUtils.getFileBrowserComponent());
        // The same contact always gets the same notification id.
        ChatNotificationManager.showNotification(intent, profile.getId().hashCode(), profile.getName(), text);
        return true;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
