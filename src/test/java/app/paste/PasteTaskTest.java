/*
 * Drives PasteTask directly on the test thread. setUp creates fresh src and dst folders under
 * external storage, each holding an a.txt with different content. paste builds PasteArgs for
 * src/a.txt, presets the conflict answer in pasteState and calls runTask. Each test then reads the
 * files to see which content survived and which names exist.
 */
package app.paste;

import static org.junit.Assert.*;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;

import com.fenlerel.libfilemng.copypaste.OverwriteType;
import com.fenlerel.libfilemng.copypaste.PasteArgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Paste conflicts on local files: overwrite, skip (copy and cut), duplicate, and pasting into the source's own folder. */
@RunWith(RobolectricTestRunner.class)
public class PasteTaskTest {
    /**
     * The folders are recreated for each test under a base named by System.nanoTime(), so runs do
     * not see each other's files.
     */
    private File src, dst;

    @Before
    public void setUp() throws Exception {
        // A file manager with all-files access (Android 11+), checked against the device's shared storage.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Registers the external storage path with Robolectric's environment shadow, so the task's
        // storage checks find it.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // Grants the read, write and all-files permissions on the shadow application before any
        // file is touched.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File base = new File(Environment.getExternalStorageDirectory(), "paste-" + System.nanoTime());
        src = new File(base, "src");
        dst = new File(base, "dst");
        // Both folders must be created; if the first mkdirs fails, the second is not attempted.
        assertTrue(src.mkdirs() && dst.mkdirs());
        write(new File(src, "a.txt"), "new");
        write(new File(dst, "a.txt"), "old");
    }

    private static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs a paste of src/a.txt into target with the conflict answer already given for all files (null: ask). */
    private PasteTask paste(File target, boolean cut, OverwriteType answer) {
        // Only the source folder, the single file, cut and the target vary. The remaining
        // arguments are fixed at false, false, null, 0, null, null.
        PasteArgs args = new PasteArgs(Uri.fromFile(src), Collections.singletonList(Uri.fromFile(new File(src, "a.txt"))),
                cut, Uri.fromFile(target), false, false, null, 0, null, null);
        PasteTask task = new PasteTask(args);
        // Set before runTask, so the task finds the conflict already answered.
        task.pasteState.fileOverwrite = answer;
        task.runTask();
        return task;
    }

    @Test
    public void overwriteReplacesTheTargetFile() throws Exception {
        paste(dst, false, OverwriteType.Overwrite);
        assertEquals("new", read(new File(dst, "a.txt")));
        // Still one file: the overwrite replaced a.txt in place instead of adding a copy.
        assertEquals(1, dst.list().length);
    }

    @Test
    public void skipKeepsTheTargetAndACutSource() throws Exception {
        paste(dst, true, OverwriteType.Skip);
        assertEquals("old", read(new File(dst, "a.txt")));
        // The message is the failure text if the skipped cut removed its source.
        assertTrue("skipped cut deleted its source", new File(src, "a.txt").exists());
        assertEquals(1, dst.list().length);
    }

    @Test
    public void duplicateKeepsBothUnderANewName() throws Exception {
        paste(dst, false, OverwriteType.Duplicate);
        assertEquals("old", read(new File(dst, "a.txt")));
        // The new copy takes the first free number, inserted before the extension as " (1)".
        assertEquals("new", read(new File(dst, "a (1).txt")));
    }

    @Test
    public void pasteIntoItsOwnFolderNumbersCopiesWithoutAsking() throws Exception {
        // Pasting into src itself with no preset answer. Each run adds the next free number, first
        // (1) and then (2), and a.txt keeps its content.
        paste(src, false, null);
        paste(src, false, null);
        assertTrue(new File(src, "a (1).txt").exists());
        assertTrue(new File(src, "a (2).txt").exists());
        assertEquals("new", read(new File(src, "a.txt")));
    }
}
