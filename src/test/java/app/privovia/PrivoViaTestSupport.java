package app.privovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.entry.FileListEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.accounts.files.FileEntry;
import e.k.deletion.DeleteTask;

/**
 * Set-up of the task framework tests: the task service that PrivoViaManager binds, a delete task for
 * one file, and the start command the manager sends for a task.
 */
public final class PrivoViaTestSupport {
    private PrivoViaTestSupport() {
    }

    /** Creates the task service and hands it to every bind of PrivoViaServiceImpl. */
    public static PrivoViaServiceImpl bindTaskService() {
        Application app = RuntimeEnvironment.getApplication();
        PrivoViaServiceImpl service = Robolectric.buildService(PrivoViaServiceImpl.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrivoViaServiceImpl.class),
                service.onBind(new Intent(app, PrivoViaServiceImpl.class)));
        return service;
    }

    /** Hands the task starts sent so far to the service, as Android delivers a started service, and lets them run a while. */
    public static void runStartedTasks(PrivoViaServiceImpl service) throws InterruptedException {
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (start.hasExtra("taskId"))
                service.onStartCommand(start, 0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** Writes one byte into name in the folder (under the app's files) and returns the file. */
    public static File newFile(String folder, String name) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(1);
        }
        return f;
    }

    /** A delete task for the file, set up as the delete command sets it up. */
    public static DeleteTask deleteTask(File f) {
        DeleteTask task = new DeleteTask();
        task.entries = new FileEntry[]{new FileListEntry(f)};
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(f));
        task.setup(uris, Uri.fromFile(f.getParentFile()), false);
        return task;
    }

    /** The start command that the manager sent to the service for the task; null when there is none. */
    public static Intent startOf(PrivoViaBase task) {
        Application app = RuntimeEnvironment.getApplication();
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && start.getIntExtra("taskId", -1) != task.getId());
        return start;
    }
}
