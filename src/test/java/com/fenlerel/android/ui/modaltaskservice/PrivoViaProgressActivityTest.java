package com.fenlerel.android.ui.modaltaskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.entry.FileListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.accounts.files.FileEntry;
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
        PrivoViaServiceImpl service = Robolectric.buildService(PrivoViaServiceImpl.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrivoViaServiceImpl.class),
                service.onBind(new Intent(app, PrivoViaServiceImpl.class)));

        File dir = new File(app.getFilesDir(), "progress");
        dir.mkdirs();
        File f = new File(dir, "y.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(1);
        }
        DeleteTask task = new DeleteTask();
        task.entries = new FileEntry[]{new FileListEntry(f)};
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(f));
        task.setup(uris, Uri.fromFile(dir), false);
        // The worker is held back, so the task is still running when the user cancels it.
        ArrayList<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        PrivoViaManager manager = new PrivoViaManager(null, null, (type, result, data, args) -> { });
        manager.pendingTask = task;
        manager.setProgressVisible(true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && start.getIntExtra("taskId", -1) != task.getId());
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
