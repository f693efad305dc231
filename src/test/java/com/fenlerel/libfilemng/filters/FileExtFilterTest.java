/*
 * Exercises the file-type filters: extension matching by full name or bare extension, MIME
 * matching by exact type or type family, the match-all and match-nothing filters, the equality
 * helpers, the set union helper, and a round trip through a Bundle written to a Parcel. Each test
 * builds its filters afresh or uses their shared INSTANCE, so no state carries between tests.
 * Robolectric supplies the Android classes, such as Bundle and Parcel, with a plain Application.
 */
package com.fenlerel.libfilemng.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The type filters that folder listings, choosers and the library use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileExtFilterTest {

    @Test
    public void matchesByExtensionOfNameOrBareExtension() {
        ImageFilesFilter f = new ImageFilesFilter();
        // "Holiday.JPG" matching shows that the extension compare ignores case, and "png" with no
        // dot is taken as a bare extension.
        assertEquals(FileExtFilter.EXT_MATCH, f.getMatchIndex("Holiday.JPG"));
        assertEquals(FileExtFilter.EXT_MATCH, f.getMatchIndex("png"));
        assertEquals(FileExtFilter.NO_MATCH, f.getMatchIndex("notes.txt"));
        // A null name gives NO_MATCH instead of throwing.
        assertEquals(FileExtFilter.NO_MATCH, f.getMatchIndex(null));
        assertTrue(new DocumentsFilter().matches("report.docx"));
        assertTrue(new AudioFilesFilter().matches("song.mp3"));
        assertFalse(new AudioFilesFilter().matches("movie.mp4"));
    }

    @Test
    public void mimePrefixesAndFamilies() {
        assertTrue(new ImageFilesFilter().matchesMime("image/png"));
        assertFalse(new ImageFilesFilter().matchesMime("video/mp4"));
        // Documents list whole type families such as application/vnd.openxmlformats-officedocument.
        assertTrue(new DocumentsFilter().matchesMime(
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        assertFalse(new DocumentsFilter().matchesMime("image/jpeg"));
    }

    @Test
    public void mimeTypeFilterFollowsTheSystemTypeOfAnExtension() {
        MimeTypeFilter images = new MimeTypeFilter("image/*");
        assertTrue(images.matches("a.png"));
        assertFalse(images.matches("a.mp3"));
        MimeTypeFilter any = new MimeTypeFilter("*/*");
        assertTrue(any.matches("whatever.bin"));
        // A filter built with a null type acts as match-all for matchesMime.
        assertTrue(new MimeTypeFilter(null).matchesMime("text/plain"));
    }

    @Test
    public void allAndNothing() {
        assertTrue(AllFilesFilter.INSTANCE.matches("x.unknown"));
        // isAllFilesFilter treats null as all files, so a missing filter means no filtering.
        assertTrue(AllFilesFilter.isAllFilesFilter(null));
        assertTrue(AllFilesFilter.isAllFiles(AllFilesFilter.INSTANCE));
        assertFalse(AllFilesFilter.isAllFilesFilter(new ImageFilesFilter()));
        assertFalse(new FalseFilter().matches("a.png"));
    }

    @Test
    public void equalityIsByKindAndSets() {
        // equalFilters accepts nulls: two nulls are equal, while one null against a filter is not.
        assertTrue(FileExtFilter.equalFilters(null, null));
        assertFalse(FileExtFilter.equalFilters(new ImageFilesFilter(), null));
        assertTrue(FileExtFilter.equalFilters(new ImageFilesFilter(), ImageFilesFilter.INSTANCE));
        assertFalse(FileExtFilter.areEqual(new ImageFilesFilter(), new AudioFilesFilter()));
        // A new instance equals the shared INSTANCE, so equality does not rest on identity.
        assertEquals(new VideoFilesFilter(), VideoFilesFilter.INSTANCE);
        assertNotEquals(new MimeTypeFilter("image/png"), new MimeTypeFilter("audio/mpeg"));
    }

    @Test
    public void unionLowerCasesAndSkipsNulls() {
        // The inputs lower-case to {png, jpg} and {jpg, gif}, and the null is skipped; the
        // duplicate jpg counts once, which gives 3.
        java.util.Set<String> u = FileExtFilter.unionOf(FileExtFilter.setOf(new String[]{"PNG", "jpg"}), null,
                FileExtFilter.setOf(new String[]{"jpg", "gif"}));
        assertEquals(3, u.size());
        assertTrue(u.contains("png"));
    }

    @Test
    public void filtersTravelInBundles() {
        Bundle b = new Bundle();
        b.putParcelable("filter", new MimeTypeFilter("image/png"));
        // Writing the Bundle into a Parcel and reading it back forces real serialisation instead
        // of handing back the stored object.
        Parcel p = Parcel.obtain();
        b.writeToParcel(p, 0);
        // Rewinding to position 0 makes the read start at the data just written.
        p.setDataPosition(0);
        Bundle back = Bundle.CREATOR.createFromParcel(p);
        // The class loader is set before getParcelable so the Bundle can find MimeTypeFilter's
        // creator when it unparcels.
        back.setClassLoader(FileExtFilter.class.getClassLoader());
        FileExtFilter f = back.getParcelable("filter");
        // Recycling is safe at this point because f has already been built from the parcel.
        p.recycle();
        assertTrue(f instanceof MimeTypeFilter);
        assertTrue(f.matchesMime("image/png"));
        // Refusing image/gif shows that the exact type image/png survived the trip, not a
        // wildcard.
        assertFalse(f.matchesMime("image/gif"));
    }
}
