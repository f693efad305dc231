/*
 * Stateless runnable, shared through a single instance, that asks the backup operations object
 * from FileOps to refresh when run.
 */
package app.melvetor.home;

import android.content.SharedPreferences;

import com.fenlerel.files.home.MelveTorFragment;

import app.backup.FileOps;

public final class HomeRefreshTask implements Runnable {
    public static final HomeRefreshTask INSTANCE = new HomeRefreshTask();

    @Override
    public final void run() {
        SharedPreferences preferences = MelveTorFragment.settings;
        FileOps.getBackupOps2().refresh();
    }
}
