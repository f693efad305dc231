package app.convert.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenlerel.connect.common.fc.FileConvertErrorType;
import com.fenlerel.libfilemng.entry.FileListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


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
}
