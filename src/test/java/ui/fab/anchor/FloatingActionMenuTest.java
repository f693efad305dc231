/*
 * Signs a user in against the ConnectServerRule server, launches the main activity and checks that
 * the floating + button is hidden on the home fragment. Tapping the chats tile on home switches to
 * ChatsFragment. After that the controller reports the button visible, its inner button shows the
 * new-chat icon, and clicking it starts ContactPickerActivity.
 */
package ui.fab.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.filemano.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.convert.job.ConverterActivityTest;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.ContactPickerActivity;

/** The + button: hidden on the home screen, shown with the new-chat icon on the chat list (its home tile), where it opens the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void chatListsPlusStartsANewChat() throws Exception {
        connect.emailAccount("ann@example.com");
        // The application is marked online before sign-in. The test expects signIn to return null
        // and does not poll isSignedIn afterwards.
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        NorveTroBrowserWithDrawer host = ConnectServerRule.launch();
        View fab = host.findViewById(R.id.fb_fab_outer);
        // The controller's flag is read before any screen change, while home is shown.
        assertFalse(host.fabController.fabVisible);

        MelveTorFragment home = (MelveTorFragment) host.getCurrentFragment();
        String chats = host.getString(R.string.chats_fragment_title);
        // The tiles appear only after home has loaded, so the test waits for the tile titled with
        // the chats string; tile is a helper borrowed from ConverterActivityTest.
        ConnectServerRule.await(() -> ConverterActivityTest.tile(home, chats) != null);
        ConverterActivityTest.tile(home, chats).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the tiles take a tap after 300 ms
        assertTrue(host.getCurrentFragment() instanceof ChatsFragment);
        // the button follows the screen shown
        assertTrue(host.fabController.fabVisible);
        assertEquals(View.VISIBLE, fab.getVisibility());
        ImageButton plus = fab.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        // The expand button is the floating-action-button library's own view inside fab; its
        // drawable must be created from R.drawable.ic_new_chat.
        assertEquals(R.drawable.ic_new_chat, shadowOf(plus.getDrawable()).getCreatedFromResId());
        assertTrue(plus.performClick());
        // The picker is found through the shadow's record of started intents, so it is recorded
        // rather than actually run.
        assertEquals(ContactPickerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
