package com.fenlerel.fc_common.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fenlerel.filemano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.backup.MimeTypeInfo;

/**
 * The library categories behind lib:// locations.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTypeTest {

    @Test
    public void categoryComesFromTheAuthorityOfALibUri() {
        assertSame(LibraryType.audio, LibraryType.fromUri(Uri.parse("lib://audio")));
        assertSame(LibraryType.apk, LibraryType.getByUri(LibraryType.apk.uri));
        // The constant IMAGES maps to the authority "image", so a category's authority need not
        // match the constant's name.
        assertEquals("lib://image", LibraryType.IMAGES.uri.toString());
        assertNull(LibraryType.getByUri(Uri.parse("file:///sdcard")));
        assertNull(LibraryType.getByUri(Uri.parse("lib://nothing")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void fromUriRefusesOtherUris() {
        LibraryType.fromUri(Uri.parse("file:///sdcard"));
    }

    @Test
    public void typeInfoCarriesLabelIconAndEmptyMessage() {
        // The type info pairs a label resource with an extra resource holding the empty-list
        // message; getLabel resolves the label to the text "Videos" under Robolectric's default
        // resources.
        MimeTypeInfo info = LibraryType.getTypeInfo(Uri.parse("lib://video"));
        assertEquals(R.string.videos_folder, info.labelRes);
        assertEquals(R.string.no_videos_found, info.extra);
        assertEquals("Videos", info.getLabel());
    }

    @Test
    public void allExtensionsJoinsEveryCategory() {
        // allExtensions takes in the audio, apk and document extensions together, and the document
        // filter matches a file name by its extension, as "x.pdf" shows.
        assertTrue(LibraryType.allExtensions.contains("mp3"));
        assertTrue(LibraryType.allExtensions.contains("apk"));
        assertTrue(LibraryType.allExtensions.contains("docx"));
        assertTrue(LibraryType.document.filter.matches("x.pdf"));
    }
}
