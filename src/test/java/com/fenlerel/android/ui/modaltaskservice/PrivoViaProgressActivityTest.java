package com.fenlerel.android.ui.modaltaskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

import app.privovia.PrivoViaTestSupport;
import e.k.deletion.DeleteTask;

/**
 * The task progress screen (job 22): a task handed to PrivoViaManager with its progress shown
 * opens PrivoViaProgressActivity, which binds to the service and shows a progress dialog; its
 * Cancel cancels the task and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivoViaProgressActivityTest {

    @Test
    public void theProgressDialogsCancelStopsTheTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivoViaServiceImpl service = PrivoViaTestSupport.bindTaskService();
        File f = PrivoViaTestSupport.newFile("progress", "y.txt");
        DeleteTask task = PrivoViaTestSupport.deleteTask(f);
        // The worker is held back, so the task is still running when the user cancels it.
        ArrayList<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        PrivoViaManager manager = new PrivoViaManager(null, null, (type, result, data, args) -> { });
        manager.pendingTask = task;
        manager.setProgressVisible(true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = PrivoViaTestSupport.startOf(task);
        service.onStartCommand(start, 0, 1);
        assertEquals(1, held.size());

        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(PrivoViaProgressActivity.class.getName(), open.getComponent().getClassName());
        PrivoViaProgressActivity screen = Robolectric.buildActivity(PrivoViaProgressActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.bound);
        assertTrue(screen.progressDialog.isShowing());

        screen.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertTrue(screen.isFinishing());
        assertTrue(f.exists());
    }
}
