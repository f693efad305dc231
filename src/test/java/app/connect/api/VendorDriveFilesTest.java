package app.connect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.io.UploadEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core2.BaseApplication;
import files.FileService;

/** The signed-in user's vendor drive (FileService over the replacement's FilesHandler): copy, move, delete into the bin. */
@RunWith(RobolectricTestRunner.class)
public class VendorDriveFilesTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    static List<String> names(Pager<FileResult> page) {
        List<String> l = new ArrayList<>();
        for (FileResult r : page.getItems()) l.add(r.getName());
        return l;
    }

    @Test
    public void aFileIsCopiedMovedAndDeletedIntoTheBin() throws Throwable {
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        String account = login.getAccountId();
        FileService files = login.getFileService();

        FileResult docs = files.mkdir(FileId.root(account), "Docs").get();
        FileResult archive = files.mkdir(FileId.root(account), "Archive").get();
        byte[] text = "hello".getBytes(StandardCharsets.UTF_8);
        FileResult note = new StreamingFilesIO(files).scFileOnly(docs, "note.txt",
                new UploadEntry("text/plain", new ByteArrayInputStream(text), text.length));

        FileResult copy = files.copyNow(note, docs, Files.DeduplicateStrategy.duplicate).get();
        assertEquals("note (1).txt", copy.getName());
        assertEquals(text.length, copy.getSize());
        FileOpProgress op = files.progress(files.copy(note, archive, Files.DeduplicateStrategy.fail).get()).get();
        assertNull(op.getErrorCode());
        assertEquals("note.txt", op.getRootResult().getName());

        FileResult moved = files.moveTo(copy, archive, Files.DeduplicateStrategy.duplicate).get();
        assertEquals("note (1).txt", moved.getName());
        assertEquals(Arrays.asList("note (1).txt", "note.txt"), names(files.list(archive, null).get()));
        assertEquals(Arrays.asList("note.txt"), names(files.list(docs, null).get()));

        files.fileDelete(moved, null).get();
        assertFalse(files.exists(moved).get());
        assertEquals(Arrays.asList("note.txt"), names(files.list(archive, null).get()));
        Pager<FileResult> bin = files.listBin(new ListBinsRequest(null)).get();
        assertEquals(Arrays.asList("note (1).txt"), names(bin));
        assertEquals(moved.getKey(), bin.getItems().get(0).getKey());
    }
}
