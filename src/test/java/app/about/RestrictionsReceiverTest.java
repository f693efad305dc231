/*
 * Checks that the restrictions-changed broadcast makes the browser reload the folder it shows. A
 * file created after the first load is used to tell whether a reload happened. The listed and
 * awaitListed helpers read the folder view's adapter count after draining the main looper.
 */
package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Managed-device restrictions changed (job 22): while the browser is in front, the device policy's
 * broadcast makes it apply the restrictions again and reload the folder it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RestrictionsReceiverTest {

    /**
     * Queued main-thread work is drained first so a finished load reaches the adapter; -1 means no
     * adapter is set yet and never matches a real count.
     */
    private static int listed(DirFragment f) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        return f.recyclerView.getAdapter() == null ? -1 : f.recyclerView.getAdapter().getItemCount();
    }

    /**
     * Polls up to 100 times with 50 ms pauses, about 5 s, then asserts, so a timeout fails showing
     * the last count seen.
     */
    private static void awaitListed(DirFragment f, int count) throws InterruptedException {
        for (int i = 0; i < 100 && listed(f) != count; i++)
            Thread.sleep(50);
        assertEquals(count, listed(f));
    }

    @Test
    public void restrictionsBroadcastReloadsTheShownFolder() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("mdm-");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "a.txt").createNewFile());
        DirFragment f = (DirFragment) StorageTestSupport.openInLauncher(dir);
        awaitListed(f, 1);

        assertTrue(new File(dir, "b.txt").createNewFile());
        // The 300 ms pause gives any reload that was not asked for time to pick up b.txt, so a
        // count still at 1 shows that only the broadcast brings it in.
        Thread.sleep(300);
        assertEquals("not seen before a reload", 1, listed(f));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        awaitListed(f, 2);
    }
}
