/*
 * Push handler for contact notifications: the type "contact" maps to AccountProfile, and a
 * received profile becomes a notification that opens the file browser at the contacts list.
 * showNotification builds a localized message containing the app name, uses the profile name as
 * ticker text and leaves display to ChatNotificationManager.
 */
package com.fenlerel.office.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.push2.PushHandler;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.util.DialogUtils;

public final class ContactNotifier implements PushHandler {
    @Override
    public final int getNotificationType() {
        return 1;
    }

    @Override
    public final Class<AccountProfile> getContactClass(String type) {
        // Any other type string, including null, yields null.
        return "contact".equals(type) ? AccountProfile.class : null;
    }

    @Override
    public final boolean showNotification(Context context, Object o) {
        AccountProfile ap = (AccountProfile) o;
        if (ap != null) {
            String appName = BaseApplication.get().getString(AppResources.StringIds.app_name);
            String newContactJoined2 = BaseApplication.get()
                    .getString(AppResources.StringIds.chat_notification_new_contact_joined2,
                            appName);
            String tickerText = ap.getName();
            ComponentName comp = DialogUtils.getFileBrowserComponent();
            Intent intent = new Intent();
            intent.setComponent(comp);
            intent.setData(IListEntry.CONTACTS_URI);
            intent.setAction("show_in_folder");
            // Deriving the id from the profile id gives the same profile the same notification id
            // each time.
            int id = ap.getId().hashCode();
            ChatNotificationManager.showNotification(intent, id, tickerText, newContactJoined2);
            return false;
        }
        return false;
    }
}
