/*
 * Exercises the signed-in FileService end to end against the server replacement. Each test signs
 * in as a new email account through the app's LoginController and works in that account's root.
 * Uploads go through StreamingFilesIO and reads go through openReadStream, while most other calls
 * return a future whose get() waits for the result. The three tests follow a file through copy,
 * move, delete and the bin; through revisions, restore, a thumbnail and a copy shared by a public
 * link; and through the backup offer, which matches by local path and a Base64 MD5 hash.
 */
package app.connect.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.CopyNowAndSharedLink;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileOpProgress;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListBinsRequest;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.io.UploadEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import app.core2.BaseApplication;
import files.FileService;

/**
 * The signed-in user's vendor drive (FileService over the replacement's FilesHandler): copy, move,
 * delete into the bin; revisions and restore, the thumbnail; copy with a public link; the device backup offer and a file's details.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorDriveFilesTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /**
     * Collects item names in the order the page lists them, so the list assertions check order as
     * well as content.
     */
    static List<String> names(Pager<FileResult> page) {
        List<String> l = new ArrayList<>();
        for (FileResult r : page.getItems()) l.add(r.getName());
        return l;
    }

    private FileService signedInFiles() throws InterruptedException {
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        return login.getFileService();
    }

    private static FileResult upload(FileService files, FileId folder, String name, String text) throws Exception {
        // The byte length, not the string length, is passed to the upload entry; the two differ as
        // soon as the text holds non-ASCII characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return new StreamingFilesIO(files).scFileOnly(folder, name, new UploadEntry("text/plain", new ByteArrayInputStream(bytes), bytes.length));
    }

    private static String read(FileService files, FileId id) throws Throwable {
        // DataType.file selects the content rather than the thumbnail, and try-with-resources
        // closes the stream even if reading throws.
        try (InputStream in = files.openReadStream(id, DataType.file, null, null)) {
            return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aFileIsCopiedMovedAndDeletedIntoTheBin() throws Throwable {
        FileService files = signedInFiles();
        String account = BaseApplication.getLoginService().getAccountId();

        FileResult docs = files.mkdir(FileId.root(account), "Docs").get();
        FileResult archive = files.mkdir(FileId.root(account), "Archive").get();
        byte[] text = "hello".getBytes(StandardCharsets.UTF_8);
        FileResult note = new StreamingFilesIO(files).scFileOnly(docs, "note.txt",
                new UploadEntry("text/plain", new ByteArrayInputStream(text), text.length));

        // A copy into the same folder under the duplicate strategy gets a numbered name: note.txt
        // becomes note (1).txt, with the extension kept and the same 5 bytes.
        FileResult copy = files.copyNow(note, docs, Files.DeduplicateStrategy.duplicate).get();
        assertEquals("note (1).txt", copy.getName());
        assertEquals(text.length, copy.getSize());
        // copy returns an operation handle rather than a file, and progress on that handle reports
        // the finished operation with no error code and the copied file as its root result. The
        // fail strategy succeeds here because Archive is still empty.
        FileOpProgress op = files.progress(files.copy(note, archive, Files.DeduplicateStrategy.fail).get()).get();
        assertNull(op.getErrorCode());
        assertEquals("note.txt", op.getRootResult().getName());

        // Moving note (1).txt into Archive, which now holds note.txt, keeps its name because that
        // name is free there.
        FileResult moved = files.moveTo(copy, archive, Files.DeduplicateStrategy.duplicate).get();
        assertEquals("note (1).txt", moved.getName());
        // The expected order matches sorting by name: a space sorts before a dot, so note (1).txt
        // comes before note.txt.
        assertEquals(Arrays.asList("note (1).txt", "note.txt"), names(files.list(archive, null).get()));
        assertEquals(Arrays.asList("note.txt"), names(files.list(docs, null).get()));

        // The deleted file no longer exists or appears in Archive, yet the bin lists it under the
        // same key, so deleting puts it in the bin.
        files.fileDelete(moved, null).get();
        assertFalse(files.exists(moved).get());
        assertEquals(Arrays.asList("note.txt"), names(files.list(archive, null).get()));
        Pager<FileResult> bin = files.listBin(new ListBinsRequest(null)).get();
        assertEquals(Arrays.asList("note (1).txt"), names(bin));
        assertEquals(moved.getKey(), bin.getItems().get(0).getKey());
    }

    @Test
    public void anOlderRevisionIsRestoredAThumbnailSetAndACopySharedByLink() throws Throwable {
        FileService files = signedInFiles();
        FileId root = FileId.root(BaseApplication.getLoginService().getAccountId());
        // Both uploads go to the same name in the same folder, and the count of 2 below shows that
        // the second became a new revision of the file rather than a separate file.
        upload(files, root, "plan.txt", "first");
        FileResult plan = upload(files, root, "plan.txt", "second");

        List<Revision> revisions = files.listRevisions(plan, null).get().getItems();
        assertEquals(2, revisions.size());
        // The head revision is listed first, with idx 1, so the first upload (5 bytes of "first")
        // is the second entry.
        assertEquals(Long.valueOf(1), revisions.get(0).getIdx());
        assertEquals(plan.getHeadRevision(), revisions.get(0).getId());
        Revision first = revisions.get(1);
        assertEquals(5, first.getSize());
        // Restoring adds a revision rather than rewinding: the file reads "first" again and now
        // has 3 revisions.
        FileResult restored = files.restoreRevision(plan, first.getId()).get();
        assertEquals("first", read(files, restored));
        assertEquals(3, files.listRevisions(plan, null).get().getItems().size());
        byte[] thumb = {1, 2, 3};
        // The assertions below show that this upload of an image/jpeg entry becomes the file's
        // thumbnail: the file reports one, and DataType.thumb reads back exactly the 3 bytes.
        files.uploadFile(plan, null, new UploadEntry("image/jpeg", new ByteArrayInputStream(thumb), thumb.length));
        assertTrue(files.fileResult(plan).get().isHasThumbnail());
        try (InputStream in = files.openReadStream(plan, DataType.thumb, null, null)) {
            assertArrayEquals(thumb, IOUtils.toByteArray(in));
        }

        FileResult shared = files.mkdir(root, "Shared").get();
        // Shared is empty, so the fail strategy keeps the name plan.txt. The returned link must
        // match the copy's own share info, and the copy carries the restored content.
        CopyNowAndSharedLink link = files.copyNowAndShare(plan, shared, Files.DeduplicateStrategy.fail, null).get();
        assertEquals("plan.txt", link.getFileResult().getName());
        assertTrue(link.getFileResult().isPubliclyShared());
        assertEquals(link.getPublicShareLink(), link.getFileResult().getShareInfo().getPublicShareLink());
        assertEquals("first", read(files, link.getFileResult()));
    }

    @Test
    public void theBackupOfferAnswersByLocalPathAndHash() throws Throwable {
        FileService files = signedInFiles();
        OfferBackupRequest request = new OfferBackupRequest();
        // Nothing has been backed up from this path yet, so the answer is NOTFOUND, together with
        // a parent folder that the upload below uses as its target.
        request.getItems().add(new OfferBackupRequest.Item("/sdcard/DCIM/a.jpg", md5("photo")));
        OfferBackupResponse.Item offered = files.offerBackup(request).get().getItems().get(0);
        assertEquals(OfferBackupResponse.Type.NOTFOUND, offered.getType());

        FileService.FileParams params = new FileService.FileParams();
        params.targetId = offered.getParentId();
        params.name = "a.jpg";
        params.entry = new UploadEntry("image/jpeg", new ByteArrayInputStream("photo".getBytes(StandardCharsets.UTF_8)), 5);
        // Storing the device path as localPath metadata lets the later offers find this file: with
        // the same hash they answer SAMEHASH and its key, and with another hash DIFFHASH.
        params.metadata = Collections.singletonMap("localPath", "/sdcard/DCIM/a.jpg");
        params.strategy = Files.DeduplicateStrategy.duplicate;
        // Unlike most calls here, commitUpload returns the file result directly, with no future to
        // wait on.
        FileResult uploaded = files.commitUpload(params);
        Details details = files.details(uploaded).get();
        assertEquals("/sdcard/DCIM/a.jpg", details.getMetadata().get("localPath"));
        assertEquals("ann@example.com", details.getOwnerProfile().getEmail());

        OfferBackupResponse.Item same = files.offerBackup(request).get().getItems().get(0);
        assertEquals(OfferBackupResponse.Type.SAMEHASH, same.getType());
        assertEquals(uploaded.getKey(), same.getFileId().getKey());
        request.getItems().set(0, new OfferBackupRequest.Item("/sdcard/DCIM/a.jpg", md5("edited")));
        assertEquals(OfferBackupResponse.Type.DIFFHASH, files.offerBackup(request).get().getItems().get(0).getType());

        // After clearBackup the uploaded file is gone, and the same path is offered as NOTFOUND
        // again.
        files.clearBackup(null).get();
        assertFalse(files.exists(uploaded).get());
        assertEquals(OfferBackupResponse.Type.NOTFOUND, files.offerBackup(request).get().getItems().get(0).getType());
    }

    private static String md5(String text) throws Exception {
        // MD5 gives a 16-byte digest, which standard Base64 encodes as 24 characters including
        // padding; this is the hash form that the offer items carry.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }
}
