package app.common.util.startup;

import android.content.Intent;

import com.fenlerel.libfilemng.search.EnumerateFilesService;

/**
 * Wakes the app's background work after the app was in stopped state (StartupTask runs it when the tag
 * "wakeUpOfficeFromStoppedState" is on): starts the notifications chain of EnumerateFilesService, which also
 * schedules its periodic job again.
 */
public class Initializer {

    public void init() {
        EnumerateFilesService.enqueueWork(new Intent("com.fenlerel.office.notifications_chain"));
    }
}
