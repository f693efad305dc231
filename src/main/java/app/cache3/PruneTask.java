/*
 * Background task that prunes the "kesch" tree in both the external and the internal cache
 * directory. It then deletes old entries in several other internal cache directories and stops the
 * owning service.
 */
package app.cache3;

import com.fenlerel.cache.DailyPruneService;

import app.tasks.VoidTask;

import java.io.File;

public class PruneTask extends VoidTask {
    public final DailyPruneService service;

    public PruneTask(DailyPruneService s) {
        service = s;
    }

    @Override
    public void doInBackground() {
        File internal = null;
        File external;

        // A failure to get either directory is logged and treated as absent, so pruning still goes
        // on with the other one.
        try {
            external = service.getExternalCacheDir();
        }
        catch (Exception e) {
            e.printStackTrace();
            external = null;
        }
        if (external != null) {
            DailyPruneService.pruneFiles(service, new File(external, "kesch"));
        }
        try {
            internal = service.getCacheDir();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The other named caches are checked only under the internal directory.
        if (internal != null) {
            DailyPruneService.pruneFiles(service, new File(internal, "kesch"));
            // Other file caches
            service.deleteOldFile(new File(internal, "provider_cache"));
            service.deleteOldFile(new File(internal, "zip_cache"));
            service.deleteOldFile(new File(internal, "message_cache"));
            service.deleteOldFile(new File(internal, "rar_cache"));
            service.deleteOldFile(new File(internal, "fc_office_files"));
        }
    }

    @Override
    public void onPostExecute() {
        service.stopSelf();
    }
}
