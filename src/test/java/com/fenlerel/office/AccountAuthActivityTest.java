/*
 * Signs a Box account in through AccountAuthActivity and the OAuth activity it starts, then works
 * on the account's files. The Box authority's host entry in HOSTS_PREFS is pointed at a local
 * folder, and each user's files live in a subfolder named after the account name. Listing,
 * creating, renaming and deleting are then checked against that folder directly. signInBox repeats
 * the sign-in without the per-step checks, and AvailableOfflineTest reuses it to get a signed-in
 * account with an empty root.
 */
package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.box.login.CommandeeredOAuthActivity;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import e.k.deletion.DeleteTask;

/** A Box account signs in through the sign-in screen (Box SDK stand-in), lists its folder, makes and renames one. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthActivityTest {

    @Test
    public void boxSignInAddsTheAccountAndItsFilesList() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // The folder path is stored under the BoxNet authority, and the account's calls are
        // resolved against it.
        File store = new File(app.getFilesDir(), "box-store");
        // The setting is read through BaseApplication.get(), the first application of the run.
        BaseApplication.get().getSharedPreferences(BaseTryOpAccount.HOSTS_PREFS, 0).edit()
                .putString(AccountType.BoxNet.authority, store.getPath()).commit();
        // The subfolder name has to equal the account's name, or the listing would not find these
        // files.
        File userRoot = new File(store, "ann@box.test");
        new File(userRoot, "Photos").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(userRoot, "notes.txt"))) {
            out.write(1);
        }

        BoxAccount acc = new BoxAccount("ann@box.test");
        // The account is prepared before the screen starts and is handed over only as its string
        // form in the extras.
        AccountAuthActivity.prepareAccount(acc);
        Intent intent = new Intent(app, AccountAuthActivity.class)
                .putExtra(AccountAuthActivity.EXTRA_ACCOUNT, acc.toString())
                .putExtra(AccountAuthActivity.EXTRA_TYPE, AccountType.BoxNet.name())
                .putExtra(AccountAuthActivity.EXTRA_MODE, AccountAuthActivity.AccAuthMode.Login.name());
        AccountAuthActivity screen = Robolectric.buildActivity(AccountAuthActivity.class, intent).setup().get();

        // Robolectric records the started activity without running it, so the test builds the
        // OAuth activity from that intent itself.
        Intent oauth = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommandeeredOAuthActivity.class.getName(), oauth.getComponent().getClassName());
        Robolectric.buildActivity(CommandeeredOAuthActivity.class, oauth).setup();
        // Idling the main looper runs the posted sign-in work before the account and the finishing
        // screen are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AccountMethods.get().accountExist(acc.toUri()));
        assertTrue(screen.isFinishing());
        List<String> names = new ArrayList<>();
        for (FileEntry e : acc.listFolder(acc.toUri(), false))
            names.add(e.getName());
        // Exactly these two names are expected, in this order, from the two items made on disk
        // above.
        assertEquals(List.of("Photos", "notes.txt"), names);

        // The folder is created at the account's root, and its effect is checked on the real
        // folder.
        FileEntry made = acc.createFolder(acc.toUri(), "New");
        assertTrue(new File(userRoot, "New").isDirectory());
        made.rename("Old"); // as the rename dialog does
        assertTrue(new File(userRoot, "Old").isDirectory());
        assertFalse(new File(userRoot, "New").exists());
        assertEquals("Old", made.getName());

        // the delete command's task deletes the file on the Box
        FileEntry notes = null;
        for (FileEntry e : acc.listFolder(acc.toUri(), false))
            if (e.getName().equals("notes.txt"))
                notes = e;
        DeleteTask delete = new DeleteTask();
        delete.entries = new FileEntry[]{notes};
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(notes.getUri());
        // The delete task is given the entries, their URIs and the parent folder URI before
        // runTask, which runs it on the calling thread.
        delete.setup(uris, acc.toUri(), false);
        delete.runTask();
        // A null error plus the file's absence on disk mean that the delete succeeded.
        assertNull(delete.error);
        assertFalse(new File(userRoot, "notes.txt").exists());
        // Photos still being there shows that only the chosen entry was deleted.
        assertTrue(new File(userRoot, "Photos").isDirectory());
    }

    /** A Box account of user signed in through the sign-in screen, its Box being the folder returned (empty). */
    static File signInBox(BoxAccount acc) {
        // Uses the same store path and extras as the test above. It skips the check on the OAuth
        // intent and builds that intent's activity directly.
        Application app = RuntimeEnvironment.getApplication();
        File store = new File(app.getFilesDir(), "box-store");
        BaseApplication.get().getSharedPreferences(BaseTryOpAccount.HOSTS_PREFS, 0).edit()
                .putString(AccountType.BoxNet.authority, store.getPath()).commit();
        File userRoot = new File(store, acc.getName());
        // The result of mkdirs is ignored, so an existing root is reused.
        userRoot.mkdirs();
        AccountAuthActivity.prepareAccount(acc);
        Intent intent = new Intent(app, AccountAuthActivity.class)
                .putExtra(AccountAuthActivity.EXTRA_ACCOUNT, acc.toString())
                .putExtra(AccountAuthActivity.EXTRA_TYPE, AccountType.BoxNet.name())
                .putExtra(AccountAuthActivity.EXTRA_MODE, AccountAuthActivity.AccAuthMode.Login.name());
        AccountAuthActivity screen = Robolectric.buildActivity(AccountAuthActivity.class, intent).setup().get();
        Robolectric.buildActivity(CommandeeredOAuthActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AccountMethods.get().accountExist(acc.toUri()));
        // The root is returned so callers can put files into the account by writing to disk.
        return userRoot;
    }
}
