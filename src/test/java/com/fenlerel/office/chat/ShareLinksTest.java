/*
 * Round-trips a FileId through AvatarView.ShareLinks: a link built on a loopback base reads back
 * to the same account and key, even with a path and query appended. Links whose last segment
 * yields no file id give null.
 */
package com.fenlerel.office.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlerel.connect.common.files.FileId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share links (AvatarView.ShareLinks): a file's link is made and read back to the same file id. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinksTest {

    @Test
    public void madeLinkReadsBackToTheFile() {
        // The key holds a slash and a colon, so the check also covers characters that need
        // encoding in a URL.
        String link = AvatarView.ShareLinks.buildLink("http://127.0.0.1:8080", new FileId("acc7", "dir/key:9"));

        FileId id = AvatarView.ShareLinks.parseFileId(link + "/view?x=1");

        assertEquals("acc7", id.getAccount());
        assertEquals("dir/key:9", id.getKey());
    }

    @Test
    public void linkWithoutAFileIdIsRefused() {
        assertNull(AvatarView.ShareLinks.parseFileId("http://127.0.0.1:8080/sharelink/bm9jb2xvbg"));
        // A malformed percent sequence must also give null, not an exception.
        assertNull(AvatarView.ShareLinks.parseFileId("http://127.0.0.1:8080/sharelink/%%%"));
    }
}
