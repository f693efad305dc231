package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.connect.common.files.FileId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.connect.api.ConnectServerRule;

/** File properties (job 5): a dialog opened with only a FileId asks the drive for the file's details. */
@RunWith(RobolectricTestRunner.class)
public class FilePropertiesDialogTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void fileIdAloneLoadsTheDetailsAndShowsTheirError() throws Exception {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();

        FilePropertiesDialog dialog = new FilePropertiesDialog(activity, null, new FileId("acc-9", "no-such-file"));
        for (int i = 0; i < 200 && dialog.errorText.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.VISIBLE, dialog.errorText.getVisibility());
        assertTrue(dialog.errorText.getText().length() > 0);
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
        // the activity theme sets no msFullscreenDialogTheme: the full-screen dialog theme is used
        android.util.TypedValue background = new android.util.TypedValue();
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(android.graphics.Color.WHITE, background.data);
    }
}
