package ui.fab.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.filemano.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;
import app.backup.FileBrowserActivity;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;

/** The + button: hidden on the home screen, shown with the new-chat icon on the chat list that asks for it. */
@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void chatListShowsTheNewChatButton() throws Exception {
        connect.emailAccount("ann@example.com");
        BrowserTestSupport.finishOnboarding();
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View fab = host.findViewById(R.id.fb_fab_outer);
        assertFalse(host.fabController.fabVisible);

        host.openUri(FileEntry.chatsUri, null, null);
        ShadowLooper.idleMainLooper();
        assertTrue(host.getCurrentFragment() instanceof ChatsFragment);
        // the button follows the screen shown
        assertTrue(host.fabController.fabVisible);
        assertEquals(View.VISIBLE, fab.getVisibility());
        ImageButton plus = fab.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        Drawable icon = plus.getDrawable();
        assertEquals(R.drawable.ic_new_chat, shadowOf(icon).getCreatedFromResId());
    }
}
