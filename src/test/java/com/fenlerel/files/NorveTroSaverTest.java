/*
 * Builds the saver activity from the intents other apps send. It checks the chooser arguments
 * derived from each intent and the result returned to the caller. Most tests call saveTo directly
 * as the pick. One test lays out a real folder with a media store row and taps rows in the shown
 * file list. The @Before marks the EULA accepted and shown before every test.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.content.ContentUris;
import android.provider.MediaStore;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.MimeTypeFilter;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;

import java.io.File;
import java.util.Arrays;
import java.util.function.Supplier;

import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import org.robolectric.annotation.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.eula.EulaUtils;
import app.music.controls.MusicLibraryTest.MediaStoreDb;

/** The picker for other apps (GET_CONTENT, RINGTONE_PICKER): what it offers and what it answers. */
@RunWith(RobolectricTestRunner.class)
public class NorveTroSaverTest {

    @Before
    public void eulaAccepted() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
    }

    /**
     * setup() runs create, start and resume, so args and chooser are filled in when it returns.
     */
    static NorveTroSaver start(Intent intent) {
        return Robolectric.buildActivity(NorveTroSaver.class, intent).setup().get();
    }

    @Test
    public void getContentOfImagesOffersImagesAndAnswersWithThePickedFile() {
        NorveTroSaver saver = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/png"));
        // An image type gives a file pick limited to the image library with a MIME filter;
        // image/png maps to LibraryType.image.
        assertEquals(ChooserMode.PickFile, saver.args.getMode());
        assertEquals(Arrays.asList(LibraryType.image), saver.args.libs);
        assertTrue(saver.args.enabledFilter instanceof MimeTypeFilter);

        Uri picked = Uri.parse("file:///sdcard/DCIM/a.png");
        // saveTo must report success for a picked PNG in its folder; the answer is then read from
        // the shadow.
        assertTrue(saver.saveTo(Uri.parse("file:///sdcard/DCIM"), picked, null, "image/png", "png", "a.png"));

        ShadowActivity s = shadowOf(saver);
        assertTrue(saver.isFinishing());
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(picked, s.getResultIntent().getData());
        assertEquals("image/png", s.getResultIntent().getType());
        // The answer grants the caller read access to the returned URI, which a caller needs to
        // open a content URI it does not own.
        assertTrue((s.getResultIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void ringtonePickOffersLocalAudioAndAnswersWithThePickedUri() {
        // A ringtone pick carries no MIME type, yet it still narrows the choice to audio and to
        // local files only.
        NorveTroSaver saver = start(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
        assertTrue(saver.args.enabledFilter instanceof AudioFilesFilter);
        assertEquals(Arrays.asList(LibraryType.audio), saver.args.libs);
        assertTrue(saver.args.onlyLocal);

        Uri picked = Uri.parse("file:///sdcard/Music/bell.mp3");
        saver.saveTo(Uri.parse("file:///sdcard/Music"), picked, null, "audio/mpeg", "mp3", "bell.mp3");
        // The picked file URI comes back unchanged in EXTRA_RINGTONE_PICKED_URI.
        assertEquals(picked, shadowOf(saver).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
    }

    /** The ringtone picker on a folder of a song and a text: the text's row is drawn off and its tap picks nothing; the song's tap answers with it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ringtonePickOffersOnlyTheSongs() throws Exception {
        // Each file's content is its own name, so neither file is empty.
        File dir = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"bell.mp3", "note.txt"})
            java.nio.file.Files.write(new File(dir, name).toPath(), name.getBytes());
        // the media store holds the song, as the answer names it
        MediaStoreDb.db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT)");
        // Row id 7 is the song's media id. The answer is expected as the external audio content
        // URI ending in 7.
        MediaStoreDb.db.execSQL("INSERT INTO files VALUES (7, ?)", new Object[]{new File(dir, "bell.mp3").getPath()});
        // The in-memory database is served as the media store provider, so the saver's lookup by
        // path reads this table.
        Robolectric.setupContentProvider(MediaStoreDb.class, MediaStore.AUTHORITY);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        // The path extra opens the chooser directly on that folder.
        NorveTroSaver saver = start(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER).putExtra("path", Uri.fromFile(dir)));
        // A supplier is used because the shown fragment can change after each tap.
        Supplier<Fragment> shown = () -> saver.chooser.currentFragment;
        assertFalse(FileListTapTest.row(shown, "note.txt").getLabel().isEnabled());
        assertTrue(FileListTapTest.row(shown, "bell.mp3").getLabel().isEnabled());
        // A tap on the disabled text row must leave the saver open.
        FileListTapTest.tap(shown, "note.txt");
        assertFalse(saver.isFinishing());
        FileListTapTest.tap(shown, "bell.mp3");
        // Polls until the saver finishes, because the answer arrives after the tap returns.
        ToolbarMenuTest.until(saver::isFinishing);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 7),
                shadowOf(saver).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
    }

    @Test
    public void cancellingAnswersCancelled() {
        NorveTroSaver saver = start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        saver.cancelPick();
        assertTrue(saver.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(saver).getResultCode());
    }
}
