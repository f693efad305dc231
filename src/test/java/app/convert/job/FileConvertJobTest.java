package app.convert.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.fenlerel.connect.common.fc.FileConvertErrorType;
import com.fenlerel.libfilemng.entry.FileListEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import replacement.convert.FileConvertHandler;

/**
 * Converting a file (jobs 1-2: FileConvertJob's start, upload, poll, download) with a signed-in
 * user against the conversion server's replacement on loopback: png to jpg, and a format the
 * server cannot convert.
 */
@RunWith(RobolectricTestRunner.class)
public class FileConvertJobTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private FileConvertHandler converter;

    @Before
    public void signIn() throws Exception {
        converter = FileConvertHandler.install(connect.server());
        connect.phoneAccount("+359888000222");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "+359888000222", "secret1"));
    }

    @After
    public void stop() {
        converter.stop();
    }

    @Test
    public void pngBecomesAJpgNextToTheSource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "pics");
        dir.mkdirs();
        File png = new File(dir, "photo.png");
        BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xFF0000);
        ImageIO.write(img, "png", png);
        FileListEntry source = new FileListEntry(png);

        FileConvertJob job = new FileConvertJob(() -> false);
        assertTrue(job.getSupportedFormats("png").contains("jpg"));
        assertTrue(job.start("jpg", source, null));
        long[] sent = {0};
        assertTrue(job.upload(source, n -> sent[0] = n));
        assertEquals(png.length(), sent[0]);
        boolean done = false;
        for (int i = 0; i < 20 && !done; i++)
            done = job.pollStatus();
        assertTrue(done);
        assertNull(job.error);
        assertTrue(job.downloadResult(source.getName(), Uri.fromFile(dir)));

        File jpg = new File(dir, "photo.jpg");
        assertTrue(jpg.isFile());
        assertEquals(jpg.getName(), job.resultFile.getName());
        try (InputStream in = new FileInputStream(jpg)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        BufferedImage back = ImageIO.read(jpg);
        assertEquals(8, back.getWidth());
        assertEquals(6, back.getHeight());
    }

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
}
