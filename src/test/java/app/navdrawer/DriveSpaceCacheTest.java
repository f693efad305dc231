package app.navdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.storage.volumes.SpaceInfo;
import replacement.connect.FilesHandler;

/**
 * The signed-in user's drive quota: the first query asks the server and answers from the cache
 * once the answer is in; an invalidated cache asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSpaceCacheTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void quotaIsFetchedCachedAndFetchedAgainAfterInvalidate() throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        // the launcher, as a host of the sign-in (the drawer and the home tiles ask for the quota)
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup();
        connect.emailAccount("ann@example.com");
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        ConnectServerRule.await(() -> !DriveSpaceCache.queryRunning);

        DriveSpaceCache.invalidate("test");
        int asked = DriveSpaceCache.queryCount;
        DriveSpaceCache.query("test");
        assertEquals(asked + 1, DriveSpaceCache.queryCount);
        ConnectServerRule.await(() -> !DriveSpaceCache.queryRunning && DriveSpaceCache.INSTANCE.readCached() != null);

        SpaceInfo cached = DriveSpaceCache.query("test");
        assertEquals(asked + 1, DriveSpaceCache.queryCount); // answered from the cache
        assertEquals(FilesHandler.QUOTA, cached.total);
        assertEquals(FilesHandler.QUOTA, cached.free);

        DriveSpaceCache.invalidate("test");
        DriveSpaceCache.query("test");
        assertEquals(asked + 2, DriveSpaceCache.queryCount);
        ConnectServerRule.await(() -> !DriveSpaceCache.queryRunning);
    }
}
