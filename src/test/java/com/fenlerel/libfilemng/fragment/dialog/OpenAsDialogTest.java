package com.fenlerel.libfilemng.fragment.dialog;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;

import app.backup.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Open as: a file without extension is offered the type rows; the chosen row's MIME type reaches the host with the file, and the dialog closes. */
@RunWith(RobolectricTestRunner.class)
public class OpenAsDialogTest {

    public static class Host extends AppCompatActivity implements OpenAsDialog.OpenAsListener {
        String type, name;
        Uri uri, parent;
        @Override protected void onCreate(Bundle b) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(b);
        }
        @Override public void openFile(String type, Uri uri, Uri parent, String name) {
            this.type = type; this.uri = uri; this.parent = parent; this.name = name;
        }
    }

    @Test
    public void chosenTypeReachesTheHostWithTheFile() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Uri file = Uri.parse("file:///sdcard/Download/notes");
        Uri dir = Uri.parse("file:///sdcard/Download");
        // As FileOpener shows it for a name without extension
        OpenAsDialog dlg = new OpenAsDialog();
        Bundle args = new Bundle();
        args.putParcelable("URI_PARAM", file);
        args.putParcelable("PARENT_PARAM", dir);
        args.putString("NAME_PARAM", "notes");
        dlg.setArguments(args);
        dlg.show(host.getSupportFragmentManager(), "OpenAsDialog");
        ShadowLooper.idleMainLooper();

        ListView list = findList(dlg.dialog.getWindow().getDecorView());
        assertEquals(OpenAsDialog.optionLabels.length, list.getAdapter().getCount());
        int image = 0;
        while (OpenAsDialog.optionLabels[image] != R.string.image_file) image++;
        TextView row = (TextView) list.getAdapter().getView(image, null, list).findViewById(R.id.text);
        assertEquals(host.getString(R.string.image_file), row.getText().toString());

        list.performItemClick(null, image, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("image/jpeg", host.type);
        assertEquals(file, host.uri);
        assertEquals(dir, host.parent);
        assertEquals("notes", host.name);
        assertFalse(dlg.dialog.isShowing());
    }

    /** A file without extension tapped in a folder of the launcher: Open as's rows are shown tall enough to tap, their words off the edge; Text document opens it as text. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFileWithoutExtensionOffersRowsToTap() throws Exception {
        File dir = android.os.Environment.getExternalStorageDirectory();
        java.nio.file.Files.write(new File(dir, "notes").toPath(), "hello".getBytes());
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        FileBrowserActivity host = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        FileListTapTest.tap(host, "notes");
        ToolbarMenuTest.until(() -> host.getSupportFragmentManager().findFragmentByTag("OpenAsDialog") != null);
        ListView list = findList(((OpenAsDialog) host.getSupportFragmentManager().findFragmentByTag("OpenAsDialog")).dialog.getWindow().getDecorView());
        assertEquals(OpenAsDialog.optionLabels.length, list.getChildCount());
        float dp = host.getResources().getDisplayMetrics().density;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.text);
            DirectoryChooserFragmentTest.onScreen(row);
            assertTrue(row.getText() + ": " + row.getHeight() + " px", row.getHeight() >= 40 * dp && row.getPaddingStart() >= 16 * dp);
        }
        int text = 0;
        while (OpenAsDialog.optionLabels[text] != R.string.txt_document) text++;
        list.performItemClick(list.getChildAt(text), text, 0);
        ToolbarMenuTest.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(viewer.toString(), "text/plain", viewer.getType());
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
