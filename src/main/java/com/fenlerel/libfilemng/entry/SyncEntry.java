/*
 * Builds the sync status text that getParentId returns for this special entry. While a sync runs
 * it is a started label. Otherwise it is a not-synced label, or the last sync time read from a
 * preference store under a per-user key. The login, preference store and date formatter are each
 * created on first use and then reused by later calls.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import app.core2.BaseApplication;
import com.fenlerel.prefs.PreferenceStore;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginManager2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncEntry extends SpecialEntry
{
    private PreferenceStore preferences;
    public ILogin iLogin;
    private SimpleDateFormat date;

    public SyncEntry(String name, int imageID, Uri uri)
    {
        super(name, imageID, uri, null, 0);
    }

    @Override
    public String getParentId()
    {
        String status;

        if(iLogin == null){
            iLogin = LoginManager2.getLogin(null);
        }
        if (iLogin.isSyncing()) {
            status = BaseApplication.get().getString(AppResources.StringIds.sync_started_label);
        }
        else {
            if (preferences == null) {
                preferences = PreferenceStore.getStore("lastSyncPreference");
            }

            // The key joins a fixed prefix with the current user id, so each user has a separate
            // timestamp, and 0 means no sync was recorded.
            long timeStamp = preferences.getLong("lastPreferenceKey" + iLogin.getUserId(), 0);
            long now;
            if (timeStamp == 0 || !iLogin.isLoggedIn()) {
                status = BaseApplication.get().getString(AppResources.StringIds.not_synced);
            } else {
                now = System.currentTimeMillis();
                long msecBetween = now - timeStamp;
                // One formatter is shared, so every branch below applies its own pattern before
                // formatting.
                if (date == null)
                    date = new SimpleDateFormat();
                // Under 24 hours (86,400,000 ms), only the clock time is shown; for example, a
                // sync three hours ago gives HH:mm.
                if ((msecBetween > 0) && (msecBetween < 1000l * 60l * 60l * 24l)) {
                    date.applyPattern("HH:mm");
                    String time = date.format(new Date(timeStamp));
                    status = BaseApplication.get().getString(AppResources.StringIds.last_sync_at, time);
                } else if ((msecBetween > 0) && (msecBetween < 1000l * 60l * 60l * 24l * 365l)) {
                    date.applyPattern("MMM d");
                    String time = date.format(new Date(timeStamp));
                    status = BaseApplication.get().getString(AppResources.StringIds.last_sync_on, time);
                } else {
                    date.applyPattern("MMM d, yyyy");
                    String time = date.format(new Date(timeStamp));
                    status = BaseApplication.get().getString(AppResources.StringIds.last_sync_on, time);
                }
            }
        }

        return status;
    }

    public static synchronized String hasLockedSignature() {
        // Prefixes the fixed suffix with the application's package name, so package a.b gives
        // a.b.sync.syncComplete.
        return BaseApplication.get().getPackageName() + ".sync.syncComplete";
    }
}
