/*
 * Covers two parts of cache pruning. First, the boot receiver schedules both the enumeration
 * service and DailyPruneService with JobScheduler. Second, one run of the prune deletes cache
 * files by their age. The helper write creates a one-byte file and moves its modification time
 * back, so the test sets each file's age without waiting.
 */
package com.fenlerel.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.libfilemng.BasicBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/** Boot queues the file enumeration and the cache prune as jobs; the daily prune drops cache files older than a day and keeps newer ones. */
@RunWith(RobolectricTestRunner.class)
public class DailyPruneServiceTest {

    @Test
    public void bootQueuesTheEnumerationAndThePrune() {
        Context app = RuntimeEnvironment.getApplication();
        new BasicBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Set<String> services = new HashSet<>();
        // Only the service class names of pending jobs are collected, so the check does not depend
        // on job ids or timing.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            services.add(job.getService().getClassName());
        }
        assertTrue(services.toString(), services.contains(DailyPruneService.class.getName()));
        // The enumeration service is named by a string, not by its class.
        assertTrue(services.toString(), services.contains("com.fenlerel.libfilemng.search.EnumerateFilesService"));
    }

    private static File write(File f, long ageMs) throws Exception {
        // Creates the nested cache folders, such as kesch/user1, before the file is written.
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(1);
        }
        // setLastModified returns false when the time cannot be set; asserting it stops a file
        // that is not really old from passing as old.
        assertTrue(f.setLastModified(System.currentTimeMillis() - ageMs));
        return f;
    }

    @Test
    public void theDailyPruneDropsFilesOlderThanADay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 86400000 ms is one day, so old is two days old, fresh is one minute old and oldZip is
        // three days old.
        File old = write(new File(app.getCacheDir(), "kesch/user1/old.bin"), 2 * 86400000L);
        File fresh = write(new File(app.getCacheDir(), "kesch/user1/fresh.bin"), 60000L);
        // A second cache folder shows the prune reaches more than one folder.
        File oldZip = write(new File(app.getCacheDir(), "zip_cache/a/entry.txt"), 3 * 86400000L);

        DailyPruneService service = Robolectric.setupService(DailyPruneService.class);
        // onHandleWork is called directly with the prune action, not through the job system.
        service.onHandleWork(new Intent("com.fenlerel.office.dailycacheprune"));
        // Up to 300 rounds of 10 ms, about 3 s, stopping once both old files are gone.
        for (int i = 0; i < 300 && (old.exists() || oldZip.exists()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(old.exists());
        assertFalse(oldZip.exists());
        // At one minute old, fresh is well inside the one-day limit and must survive.
        assertTrue(fresh.exists());
    }
}
