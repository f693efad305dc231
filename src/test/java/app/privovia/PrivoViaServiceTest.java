package app.privovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        PrivoViaServiceImpl service = PrivoViaTestSupport.bindTaskService();
        File f = PrivoViaTestSupport.newFile("todelete", "x.txt");
        DeleteTask task = PrivoViaTestSupport.deleteTask(f);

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
        Intent start = PrivoViaTestSupport.startOf(task);
        assertNotNull(start);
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
