package app.privovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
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
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.accounts.files.FileEntry;
import e.k.deletion.DeleteTask;

/**
 * The modal background-task framework (job 21): a delete task handed to PrivoViaManager runs in
 * PrivoViaServiceImpl (bind, table, start command, worker), reports its result to the caller,
 * and the service then forgets the task.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivoViaServiceTest {

    @Test
    public void aDeleteTaskRunsToCompletionInTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PrivoViaServiceImpl> sc = Robolectric.buildService(PrivoViaServiceImpl.class).create();
        PrivoViaServiceImpl service = sc.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrivoViaServiceImpl.class),
                service.onBind(new Intent(app, PrivoViaServiceImpl.class)));

        File dir = new File(app.getFilesDir(), "todelete");
        dir.mkdirs();
        File f = new File(dir, "x.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(1);
        }
        DeleteTask task = new DeleteTask();
        task.entries = new FileEntry[]{new FileListEntry(f)};
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(f));
        task.setup(uris, Uri.fromFile(dir), false);

        Object[] outcome = new Object[2];
        PrivoViaManager manager = new PrivoViaManager(null, null, (type, result, data, args) -> {
            outcome[0] = type;
            outcome[1] = result;
        });
        manager.pendingTask = task;
        manager.setProgressVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(service.tasks.get(task.getId()));

        // The manager started the service with the task's id; deliver that start command.
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && start.getIntExtra("taskId", -1) != task.getId());
        assertNotNull(start);
        assertEquals(task.getId(), start.getIntExtra("taskId", -1));
        service.onStartCommand(start, 0, 1);
        for (int i = 0; i < 200 && outcome[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(PrivoViaManager.OpType.Delete, outcome[0]);
        assertEquals(PrivoViaManager.OpResult.Success, outcome[1]);
        assertFalse(f.exists());
        // A finished task leaves the service's table (its notification goes with it).
        assertNull(service.tasks.get(task.getId()));
    }
}
