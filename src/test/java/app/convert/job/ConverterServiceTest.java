package app.convert.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.fc_common.converter.ConverterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.backup.FileBrowserActivity;

/**
 * The conversion foreground service (job 2), started with the extras ConverterActivity's
 * startConversionService sends: its worker uploads, polls and downloads through the conversion
 * server's replacement, and the finished jpg next to the png is announced in a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterServiceTest extends SignedInConverterTest {
    @Test
    public void theServiceConvertsAPngAndAnnouncesTheJpg() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "service_pics");
        dir.mkdirs();
        File png = new File(dir, "shot.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);

        Intent intent = new Intent(context, ConverterService.class);
        intent.putExtra(FileBrowserActivity.convertedFileUriKey, Uri.fromFile(png).toString());
        intent.putExtra("converted_file_target", "jpg");
        intent.putExtra("parentDir", Uri.fromFile(dir));
        ServiceController<ConverterService> controller = Robolectric.buildService(ConverterService.class, intent).create();
        controller.startCommand(0, 1);
        Thread worker = ConverterService.converterThread;
        assertNotNull(worker);
        worker.join(30000);

        assertTrue(new File(dir, "shot.jpg").isFile());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(453695857);
        assertNotNull(done);
        assertTrue(String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("shot.jpg"));
        assertEquals(com.fenlerel.fc_common.converter.ConverterPhase.IDLE, ConverterService.getState().phase);
    }
}
