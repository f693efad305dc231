/*
 * Checks the home screen's cloud tile for a signed-out user. ConnectServerRule provides the
 * account server; the test marks the app online, launches the browser, formats the expected offer
 * from the quota in whole GiB, and waits until a shown text view in the window carries it. shows
 * searches the view tree depth first.
 */
package app.melvetor.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connect.api.ConnectServerRule;
import replacement.connect.FilesHandler;

/** The home screen's cloud tile of a signed-out user offers the free plan's storage that the account server names. */
@RunWith(RobolectricTestRunner.class)
public class DriveTileTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /** Whether v or a view inside it shows text. */
    public static boolean shows(View v, String text) {
        // isShown is false if the view or any ancestor is not visible, so hidden copies of the
        // text don't count.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
            return true;
        // Recurses into every child and stops at the first match.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void signedOutTileOffersTheFreeStorage() throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        NorveTroBrowserWithDrawer home = ConnectServerRule.launch();
        // Shifting right by 30 divides the byte quota by 2^30 and drops any remainder, so a quota
        // of 3 × 2^30 formats as 3.
        String offer = home.getString(R.string.drive_home_tile_description_free, (int) (FilesHandler.QUOTA >> 30));
        ConnectServerRule.await(() -> shows(home.getWindow().getDecorView(), offer));
    }
}
