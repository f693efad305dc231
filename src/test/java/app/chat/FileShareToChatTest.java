/*
 * Checks that sending a folder to a new chat shares it with that chat and that the owner can raise
 * the access. The test signs one account in with two more on the server, creates a folder in its
 * drive root, and sends it to the two others through ChatHelper.sendBundle. When the callback
 * delivers the new group, the folder's details are read straight from the API and filtered with
 * PermissionsAdapter.filterPermissions; the one share left must be that group's, with read access.
 * Calling shareToGroup with write access and reading the details again must show the new access.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ChatBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.login.ApiCallback;

/**
 * A file sent to a new chat (job 8) is shared with that chat for viewing: the file's permissions,
 * as its properties (job 5) load them, list the chat, and the owner's "can organize" gives it write access.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareToChatTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void fileSentToNewChatIsSharedAndOwnerGivesWriteAccess() throws Exception {
        connect.emailAccount("ann@example.com");
        // The account ids returned for the two other accounts form the chat's destination.
        String bob = connect.emailAccount("bob@example.com");
        String carol = connect.emailAccount("carol@example.com");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        // get() blocks until the folder exists; its account and key make the FileId that is sent.
        FileResult plans = login.getFileService().mkdir(FileId.root(login.getUserId()), "Plans").get();
        FileId file = new FileId(plans.getAccount(), plans.getKey());

        ChatBundle bundle = new ChatBundle();
        // The set holds the two account ids, typed with DESTINATION_ACCOUNTS.
        bundle.setDestination(new HashSet<>(Arrays.asList(bob, carol)), ChatBundle.DESTINATION_ACCOUNTS);
        bundle.setFileIds(new HashSet<>(Collections.singleton(file)));
        AtomicReference<GroupProfile> made = new AtomicReference<>();
        // sendBundle must return true; the created group arrives later through onSuccess.
        assertTrue(ChatHelper.sendBundle(bundle, new ApiCallback<GroupProfile>() {
            @Override
            public void onSuccess(GroupProfile g) {
                made.set(g);
            }

            // Errors are ignored, so a failed send shows up only as the await below never seeing a
            // group.
            @Override
            public void onError(ApiException e) {
            }
        }));
        ConnectServerRule.await(() -> made.get() != null);

        // After filterPermissions exactly one share is left, and it belongs to the chat the send
        // just made.
        List<Details.PermissionsTableItem> shares = PermissionsAdapter.filterPermissions(login.getApi().details(file).get());
        assertEquals(1, shares.size());
        assertEquals(made.get().getId(), shares.get(0).getGroup().getId());
        assertEquals(FilePropertiesDialog.READ_ACCESS, shares.get(0).getShareAccess());

        // the call the properties' access spinner makes when the owner picks "can organize"
        login.getApi().shareToGroup(file, made.get().getId(), FilePropertiesDialog.WRITE_ACCESS).get();
        // The details are read afresh, so the write access must come from the server after
        // shareToGroup.
        shares = PermissionsAdapter.filterPermissions(login.getApi().details(file).get());
        assertEquals(FilePropertiesDialog.WRITE_ACCESS, shares.get(0).getShareAccess());
    }
}
