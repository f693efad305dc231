/*
 * Sends a DeleteTask through PrivoViaManager and the task service PrivoViaServiceImpl to the
 * PrivoViaProgressActivity screen, then acts on that screen. Each test binds the service through
 * PrivoViaTestSupport and replaces the AsyncTask executor so the task's background work never runs
 * by itself. It then marks the task pending on a manager with progress shown and gives the service
 * the task's start intent. The service opens the progress screen. The test takes that screen's
 * intent from the application shadow and builds the activity from it, idling the main looper after
 * each step so posted work runs.
 */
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

import app.core2.BaseApplication;
import app.privovia.PrivoViaTestSupport;
import app.privovia.ProgressInfo;
import e.k.deletion.DeleteTask;

/**
 * The task progress screen (job 22): a task handed to PrivoViaManager with its progress shown
 * opens PrivoViaProgressActivity, which binds to the service and shows a progress dialog; its
 * Cancel cancels the task and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivoViaProgressActivityTest {

    /** BaseApplication keeps the first application it sees; each test's own one takes its place. */
    @After
    public void forgetTheApplication() {
        BaseApplication.instance = null;
    }

    @Test
    public void theProgressDialogsCancelStopsTheTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivoViaServiceImpl service = PrivoViaTestSupport.bindTaskService();
        File f = PrivoViaTestSupport.newFile("progress", "y.txt");
        DeleteTask task = PrivoViaTestSupport.deleteTask(f);
        // The worker is held back, so the task is still running when the user cancels it.
        ArrayList<Runnable> held = new ArrayList<>();
        // The executor only stores each Runnable and never runs it, so held counts the queued work
        // and the file is not deleted during the test.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Both leading arguments are null and the result listener does nothing; the test uses only
        // the pending-task and progress-visible path.
        PrivoViaManager manager = new PrivoViaManager(null, null, (type, result, data, args) -> { });
        manager.pendingTask = task;
        manager.setProgressVisible(true);
        // Runs the work that setProgressVisible posted to the main thread before the service is
        // started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = PrivoViaTestSupport.startOf(task);
        // Flags 0 and start id 1 are the values of a first start of the service.
        service.onStartCommand(start, 0, 1);
        // Exactly one held Runnable shows the service queued the task's worker once.
        assertEquals(1, held.size());

        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(PrivoViaProgressActivity.class.getName(), open.getComponent().getClassName());
        PrivoViaProgressActivity screen = Robolectric.buildActivity(PrivoViaProgressActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // bound is true only once the screen has bound to the task service during setup and the
        // idle.
        assertTrue(screen.bound);
        assertTrue(screen.progressDialog.isShowing());

        // The negative button is the dialog's Cancel.
        screen.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertTrue(screen.isFinishing());
        // The file still exists because the held worker never ran, so cancelling is the only
        // effect on the task.
        assertTrue(f.exists());
    }

    @Test
    public void theProgressBarShowsTheDonePartOfTheTotal() throws Exception {
        PrivoViaServiceImpl service = PrivoViaTestSupport.bindTaskService();
        DeleteTask task = PrivoViaTestSupport.deleteTask(PrivoViaTestSupport.newFile("bar", "z.txt"));
        // This executor drops the worker, so only the progress published below changes the bar.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        PrivoViaManager manager = new PrivoViaManager(null, null, (type, result, data, args) -> { });
        manager.pendingTask = task;
        manager.setProgressVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(PrivoViaTestSupport.startOf(task), 0, 1);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PrivoViaProgressActivity screen = Robolectric.buildActivity(PrivoViaProgressActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The task reports 1 of 4 done, as DeleteTask fills ProgressInfo.
        ProgressInfo p = new ProgressInfo();
        p.progress = 1;
        p.max = 4;
        // The service's tasks map is looked up by the task's id, and progress is published on that
        // entry the way the running task would; the idle then delivers it to the screen.
        service.tasks.get(task.getId()).publishProgress(p);
        shadowOf(Looper.getMainLooper()).idle();
        // The bar's max 4 and progress 1 come straight from the max and progress fields of
        // ProgressInfo.
        assertEquals(4, screen.progressDialog.progressBar.getMax());
        assertEquals(1, screen.progressDialog.progressBar.getProgress());
    }
}
