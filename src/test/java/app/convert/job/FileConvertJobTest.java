package app.convert.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.fenlerel.connect.common.fc.FileConvertErrorType;
import com.fenlerel.libfilemng.entry.FileListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;


/**
 * Converting a file with a signed-in user against the conversion server's replacement on loopback:
 * a format the server cannot convert ends the job with the server's error (png to jpg through the
 * service is ConverterServiceTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FileConvertJobTest extends SignedInConverterTest {
    @Test
    public void anUnsupportedSourceEndsWithTheServersError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File txt = new File(context.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(txt.toPath(), "hello".getBytes("UTF-8"));
        FileConvertJob job = new FileConvertJob(() -> false);
        assertTrue(job.getSupportedFormats("txt").isEmpty());
        assertFalse(job.start("pdf", new FileListEntry(txt), null));
        assertTrue(job.finished);
        assertNotNull(job.error);
        assertEquals(FileConvertErrorType.unsupportedFormat, job.error.type);
    }

    @Test
    public void anExpiredDownloadLinkSavesNoFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "expired");
        dir.mkdirs();
        File png = new File(dir, "shot.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        FileConvertJob job = new FileConvertJob(() -> false);
        assertTrue(job.start("jpg", new FileListEntry(png), null));
        assertTrue(job.upload(new FileListEntry(png), n -> { }));
        while (!job.pollStatus()) Thread.sleep(100);
        List<String> urls = job.response.getDownloadUrls();
        urls.set(0, urls.get(0) + "-expired");   // the server answers 404 for it
        assertFalse(job.downloadResult("shot.png", Uri.fromFile(dir)));
        assertFalse(new File(dir, "shot.jpg").exists());
    }
}
