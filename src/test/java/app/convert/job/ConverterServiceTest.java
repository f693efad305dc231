/*
 * Drives ConverterService directly through Robolectric's ServiceController, with intents that
 * carry the source file's uri as a string, the "jpg" target and the parent folder as a Uri. Each
 * test then waits on the static ConverterService.converterThread with a 30 s join before
 * asserting. The first test checks that the jpg appears next to the png, that a notification names
 * it, and that the phase is back to IDLE. The second starts a second conversion while the first is
 * in CONVERTING. The third delivers the notification's tap intent to a running browser and checks
 * the marked row and its open menu.
 */
package app.convert.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.backup.FileBrowserActivity;
import app.connect.api.ConnectServerRule;
import app.ribbon.viewoptions.EntryViewHolder;
import app.share.DropDownPopup;

/**
 * The conversion foreground service (job 2), started with the extras ConverterActivity's
 * startConversionService sends: its worker uploads, polls and downloads through the conversion
 * server's replacement, and the finished jpg next to the png is announced in a notification, whose tap
 * opens the folder at the jpg's row, marked, with its menu open.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterServiceTest extends SignedInConverterTest {
    @Test
    public void theServiceConvertsAPngAndAnnouncesTheJpg() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "service_pics");
        dir.mkdirs();
        File png = new File(dir, "shot.png");
        // A 4×4 RGB image written as a real png, so the service gets a decodable image rather than
        // arbitrary bytes.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);

        Intent intent = new Intent(context, ConverterService.class);
        intent.putExtra(FileBrowserActivity.convertedFileUriKey, Uri.fromFile(png).toString());
        intent.putExtra("converted_file_target", "jpg");
        intent.putExtra("parentDir", Uri.fromFile(dir));
        ServiceController<ConverterService> controller = Robolectric.buildService(ConverterService.class, intent).create();
        // Flags 0 and start id 1; create() has already run onCreate, so this reaches
        // onStartCommand on a created service.
        controller.startCommand(0, 1);
        // Read right after startCommand; the join below does not fail on timeout by itself, and
        // the file and notification assertions then fail instead.
        Thread worker = ConverterService.converterThread;
        assertNotNull(worker);
        worker.join(30000);

        assertTrue(new File(dir, "shot.jpg").isFile());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // All three tests look the finished notification up by this same id.
        Notification done = shadowOf(nm).getNotification(453695857);
        assertNotNull(done);
        // String.valueOf turns missing text into "null", so an absent EXTRA_TEXT fails the
        // contains check instead of throwing.
        assertTrue(String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("shot.jpg"));
        assertEquals(com.fenlerel.fc_common.converter.ConverterPhase.IDLE, ConverterService.getState().phase);
    }

    /** A second conversion started while the first one waits on the server replaces it and still ends with its jpg. */
    @Test
    public void aNewConversionReplacesTheRunningOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "replaced_pics");
        dir.mkdirs();
        Intent[] intents = new Intent[2];
        for (int i = 0; i < 2; i++) {
            File png = new File(dir, "shot" + i + ".png");
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            intents[i] = new Intent(context, ConverterService.class);
            intents[i].putExtra(FileBrowserActivity.convertedFileUriKey, Uri.fromFile(png).toString());
            intents[i].putExtra("converted_file_target", "jpg");
            intents[i].putExtra("parentDir", Uri.fromFile(dir));
        }
        ServiceController<ConverterService> controller = Robolectric.buildService(ConverterService.class, intents[0]).create();
        controller.startCommand(0, 1);
        Thread first = ConverterService.converterThread;
        // Waits at most 1500 × 10 ms (about 15 s) for the first worker to reach CONVERTING, so the
        // second start arrives mid-run.
        for (int i = 0; i < 1500 && ConverterService.getState().phase != com.fenlerel.fc_common.converter.ConverterPhase.CONVERTING; i++)
            Thread.sleep(10);
        // withIntent swaps the intent on the same service instance; start id 2 marks the second
        // command.
        controller.withIntent(intents[1]).startCommand(0, 2);
        Thread second = ConverterService.converterThread;
        // The first worker is joined before the asserts, so its thread has ended by the time the
        // result is checked.
        first.join(30000);
        assertNotNull("the new conversion was stopped", second);
        second.join(30000);

        // Only shot1.jpg, from the replacing conversion, is asserted; shot0's output is not
        // checked.
        assertTrue(new File(dir, "shot1.jpg").isFile());
        assertEquals(com.fenlerel.fc_common.converter.ConverterPhase.IDLE, ConverterService.getState().phase);
    }

    /**
     * A png in a folder of Internal storage converted to jpg by the service while the app shows its home: the
     * finished conversion's notification tapped opens the folder with the jpg's row (below 40 others) in view
     * and marked, and the row's menu open from its ⋮.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theNotificationOpensTheFolderAtTheJpgWithItsMenu() throws Exception {
        // The browser is already running, so the notification's intent later reaches it through
        // newIntent instead of a fresh launch.
        ActivityController<NorveTroBrowserWithDrawer> browser = ConnectServerRule.launchController();
        File dir = StorageTestSupport.freshFile("converted");
        assertTrue(dir.mkdirs());
        // %02d pads the numbers, giving a01 to a40, so the names keep numeric order when compared
        // as text.
        for (int i = 1; i <= 40; i++)
            assertTrue(new File(dir, String.format("a%02d.txt", i)).createNewFile());
        File png = new File(dir, "scan.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverterService.class);
        intent.putExtra(FileBrowserActivity.convertedFileUriKey, Uri.fromFile(png).toString());
        intent.putExtra("converted_file_target", "jpg");
        intent.putExtra("parentDir", Uri.fromFile(dir));
        Robolectric.buildService(ConverterService.class, intent).create().startCommand(0, 1);
        ConverterService.converterThread.join(30000);

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The shadow of the notification's PendingIntent exposes the intent it wraps, and that
        // intent is delivered as if the notification had been tapped.
        browser.newIntent(shadowOf(shadowOf(nm).getNotification(453695857).contentIntent).getSavedIntent());
        // The helper returns the holder of the scan.jpg row after its checks that the row is in
        // view and marked.
        EntryViewHolder row = ConverterActivityTest.markedRowInView(browser.get(), dir, "scan.jpg");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu", menu);
        assertTrue(menu.isShowing());
        // Identity check: the menu must be anchored to this row's own menu icon, not just to a row
        // that looks the same.
        assertSame(row.getMenuIcon(), ((DropDownPopup) menu).anchorView);
        // The menu texts are collected so a failure prints every item offered.
        List<String> offered = new ArrayList<>();
        for (TextView item : EntryMenuTest.popupRows())
            offered.add(item.getText().toString());
        assertTrue(offered.toString(), offered.contains(browser.get().getString(R.string.dir_menu_rename)));
    }
}
