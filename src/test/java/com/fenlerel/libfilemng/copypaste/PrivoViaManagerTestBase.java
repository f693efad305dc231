package com.fenlerel.libfilemng.copypaste;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;
import app.backup.FileBrowserActivity;
import app.backup.UriOps;
import app.paste.PasteOpListener;
import app.privovia.PrivoViaTestSupport;

/**
 * Set-up of the task tests: copy, cut, paste, delete and compress run as background tasks of the task service, started from the
 * browser host's task manager as the folder screens start them; results reach the listener.
 */
public abstract class PrivoViaManagerTestBase {
    Application app;
    PrivoViaServiceImpl service;
    FileBrowserActivity host;
    File dir;
    final List<Object[]> results = new ArrayList<>();
    final PasteOpListener listener = new PasteOpListener() {
        @Override
        public void onOpCompleted(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List<FileEntry> data,
                                  PasteArgs pasteArgs) {
            results.add(new Object[]{opType, result, data});
        }
    };

    @Before
    public void startHostAndService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device's shared storage, which the storage checks read; files under the app's own storage need no grant.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        dir = new File(app.getFilesDir(), "ops");
        assertTrue(dir.mkdirs());
        service = PrivoViaTestSupport.bindTaskService();
        // Started as the launcher starts it (a VIEW of the app's own files would fail the screen's security check).
        host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File write(File f, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    /** Hands the service the start the manager asked for, then waits for the task's result. */
    Object[] runToResult() throws Exception {
        idle();
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.hasExtra("taskId"))
                start = i;
        assertNotNull("the task was not handed to the service", start);
        service.onStartCommand(start, 0, 1);
        for (int n = 0; n < 200 && results.isEmpty(); n++) {
            Thread.sleep(25);
            idle();
        }
        assertFalse("no result", results.isEmpty());
        return results.get(0);
    }

    FileEntry entry(File f) {
        return UriOps.getEntry(Uri.fromFile(f), null);
    }

}
