/*
 * Writes a one-entry encrypted zip byte by byte, opens the browser on its folder and extracts the
 * entry through the task manager and the bound task service. It then answers the password prompts
 * that follow. zipCrypto, update and crc implement the traditional cipher, and writeEncryptedZip
 * lays out the archive. waitForPrompt and answer drive the dialogs from the test thread, draining
 * the main looper between steps.
 */
package app.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.Test;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import app.uri.ZipUris;
import app.privovia.PrivoViaTestSupport;

/**
 * Extracting a file from a password-protected zip asks for the password: a wrong one is refused (asked again),
 * the right one extracts the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivePasswordPromptTest {

    /** Traditional PKWARE encryption of the header and data, as zip tools write it. */
    private static byte[] zipCrypto(String password, byte[] data, long crc) {
        // The keys start from the scheme's fixed values and take in the password one char at a
        // time; for the 15-byte test text the output is 12 + 15 = 27 bytes.
        int[] k = {0x12345678, 0x23456789, 0x34567890};
        for (char c : password.toCharArray()) update(k, c);
        byte[] plain = new byte[12 + data.length];
        for (int i = 0; i < 11; i++) plain[i] = (byte) (i * 37 + 5);
        // The twelfth header byte is the top byte of the CRC, which a reader compares after
        // decrypting the header in order to turn down a wrong password.
        plain[11] = (byte) (crc >>> 24);
        System.arraycopy(data, 0, plain, 12, data.length);
        byte[] out = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) {
            int t = (k[2] | 2) & 0xFFFF;
            out[i] = (byte) (plain[i] ^ ((t * (t ^ 1)) >>> 8));
            update(k, plain[i] & 0xFF);
        }
        return out;
    }

    private static void update(int[] k, int c) {
        k[0] = crc(k[0], c);
        k[1] = (k[1] + (k[0] & 0xFF)) * 134775813 + 1;
        k[2] = crc(k[2], k[1] >>> 24);
    }

    /**
     * One CRC-32 step without a table: the low byte of crc ^ b goes through eight rounds with the
     * reflected polynomial and is XORed with crc shifted right by 8.
     */
    private static int crc(int crc, int b) {
        int c = (crc ^ b) & 0xFF;
        for (int i = 0; i < 8; i++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320 : c >>> 1;
        return (crc >>> 8) ^ c;
    }

    /** One stored entry under traditional encryption; the zip library reads but does not write encrypted entries. */
    public static void writeEncryptedZip(File zip, String name, byte[] data, String password) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(data);
        byte[] raw = zipCrypto(password, data, crc.getValue());
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        // The fixed headers take 30 + 46 + 22 = 98 bytes, so 200 plus two names and the data
        // always fits. For secret.txt with 15 data bytes, 145 of the 247 bytes are used, and only
        // those are written.
        ByteBuffer b = ByteBuffer.allocate(200 + 2 * n.length + raw.length).order(ByteOrder.LITTLE_ENDIAN);
        // Local header: version 20, flag 1 for encryption, method 0 (stored), zero time and date,
        // then the CRC, the 27 and 15 byte sizes and the name length; the name and the encrypted
        // bytes follow.
        b.putInt(0x04034b50).putShort((short) 20).putShort((short) 1).putShort((short) 0).putInt(0)
                .putInt((int) crc.getValue()).putInt(raw.length).putInt(data.length)
                .putShort((short) n.length).putShort((short) 0).put(n).put(raw);
        int cd = b.position();
        // The central header repeats the entry's fields and ends with local-header offset 0, since
        // the local header starts the file.
        b.putInt(0x02014b50).putShort((short) 20).putShort((short) 20).putShort((short) 1).putShort((short) 0).putInt(0)
                .putInt((int) crc.getValue()).putInt(raw.length).putInt(data.length)
                .putShort((short) n.length).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(0).put(n);
        int cdSize = b.position() - cd;
        // End record: one entry on this disk and in total, then the size and start offset of the
        // central directory.
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 1)
                .putInt(cdSize).putInt(cd).putShort((short) 0);
        Files.write(zip.toPath(), Arrays.copyOf(b.array(), b.position()));
        try (ZipFile check = new ZipFile(zip)) {
            assertTrue(check.getEntry(name).getGeneralPurposeBit().usesEncryption());
        }
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 s. A dialog counts only if it is a showing
     * PasswordDialog other than previous, so a new prompt after a refusal is not confused with the
     * old one; returns null on timeout.
     */
    private static Dialog waitForPrompt(Dialog previous) throws Exception {
        for (int n = 0; n < 400; n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != previous && d instanceof PasswordDialog && d.isShowing())
                return d;
        }
        return null;
    }

    private static void answer(Dialog d, String password) {
        PasswordDialog p = (PasswordDialog) d;
        p.passwordField().setText(password);
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void extractAsksForThePasswordAndRefusesAWrongOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        File dir = new File(app.getFilesDir(), "zips");
        File target = new File(dir, "out");
        assertTrue(target.mkdirs());
        File zip = new File(dir, "locked.zip");
        byte[] text = "the secret text".getBytes(StandardCharsets.UTF_8);
        writeEncryptedZip(zip, "secret.txt", text, "right");

        PrivoViaServiceImpl service = PrivoViaTestSupport.bindTaskService();
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        launch.setComponent(new ComponentName(app, NorveTroBrowserWithDrawer.class));
        ActivityController<NorveTroBrowserWithDrawer> browser = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup();
        FileBrowserActivity host = browser.get();
        shadowOf(Looper.getMainLooper()).idle();

        List<PrivoViaManager.OpResult> results = new ArrayList<>();
        PrivoViaManager m = host.getTaskManager();
        // With a null entry name the uri points at the archive's root, which is passed as the
        // copy's source folder; the other uri names secret.txt inside it.
        Uri zipDir = ZipUris.makeEntryUri(Uri.fromFile(zip).toString(), null, null, null);
        Uri entry = ZipUris.makeEntryUri(Uri.fromFile(zip).toString(), null, "secret.txt", null);
        m.saveClipboard(false, R.plurals.number_copy_items, new Uri[]{entry}, zipDir, true, false);
        PasteArgs args = new PasteArgs();
        args.targetFolder.uri = Uri.fromFile(target);
        // The callback adds each finished operation's result; a non-empty list marks the end of
        // the extract.
        m.pasteFromClipboard(args, (opType, result, data, pasteArgs) -> results.add(result));
        shadowOf(Looper.getMainLooper()).idle();
        StorageTestSupport.openProgressScreen(browser, service, "the extract was not handed to the service");

        Dialog first = waitForPrompt(null);
        assertNotNull("no password prompt", first);
        answer(first, "wrong");
        Dialog second = waitForPrompt(first);
        assertNotNull("a wrong password was not refused", second);
        assertFalse(new File(target, "secret.txt").exists());
        answer(second, "right");
        // Waits up to about 10 s for the paste callback before comparing the extracted bytes with
        // the original text.
        for (int n = 0; n < 400 && results.isEmpty(); n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the extract never finished", results.isEmpty());
        assertArrayEquals(text, Files.readAllBytes(new File(target, "secret.txt").toPath()));
    }
}
