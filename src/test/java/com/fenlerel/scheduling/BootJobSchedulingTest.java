package com.fenlerel.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job scheduling (job 26): after boot the daily prune is put on the job scheduler. */
@RunWith(RobolectricTestRunner.class)
public class BootJobSchedulingTest {

    @Test
    public void bootSchedulesTheDailyPruneJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // the receiver the manifest names for the boot broadcast, created and called as Android does
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, boot);
        shadowOf(Looper.getMainLooper()).idle();

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(301);
        assertNotNull("daily prune job", job);
        assertEquals("com.fenlerel.libfilemng.search.JobServiceHelper", job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_NONE, job.getNetworkType());
        assertTrue(job.isPersisted());
        // it runs at this device's own minute between 2 and 9 o'clock, so within a day
        assertTrue(String.valueOf(job.getMinLatencyMillis()), job.getMinLatencyMillis() >= 0 && job.getMinLatencyMillis() <= 24 * 3600_000L);
    }
}
