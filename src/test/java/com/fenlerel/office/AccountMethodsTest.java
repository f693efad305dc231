/*
 * Checks the save, find, write-support and delete paths of AccountMethods, and the exception
 * raised when listing an account that was never saved. Before each test, and again between steps,
 * the cached account list is cleared so reads come from the saved copy rather than from memory.
 */
package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.fenlerel.office.onlineDocs.NoAccountException;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved cloud accounts behind the account bridge. */
@RunWith(RobolectricTestRunner.class)
public class AccountMethodsTest {
    AccountMethods methods;

    @Before
    public void freshList() {
        methods = AccountMethods.get();
        // Without clearing the cache, accounts saved by an earlier test could be served from
        // memory.
        methods.clearPersistedAccountListCache();
    }

    @Test
    public void savedAccountsAreReadBackAndDeleted() {
        DropBoxAcc2 ann = new DropBoxAcc2("Ann Lee");
        methods.save(ann);
        // Clearing here forces findAccount to rebuild the account from what was saved.
        // assertNotSame then confirms that a new instance was made, while equals still matches it.
        methods.clearPersistedAccountListCache();

        // A URI that goes deeper than the account, with %20 for the space in the name, still
        // resolves to the account.
        BaseAccount found = methods.findAccount(Uri.parse("account://dropbox/Ann%20Lee/Docs/a.txt"));
        assertEquals(ann, found);
        assertNotSame(ann, found);
        // An account of another type with the same name does not match.
        assertNull(methods.findAccount(Uri.parse("account://boxnet/Ann%20Lee")));
        assertTrue(methods.writeSupported(Uri.parse("account://dropbox/Ann%20Lee/Docs")));

        assertTrue(methods.deleteAccount(ann.toUri()));
        // A second delete of the same account returns false.
        assertFalse(methods.deleteAccount(ann.toUri()));
        methods.clearPersistedAccountListCache();
        assertFalse(methods.accountExist(ann.toUri()));
    }

    @Test
    public void listingAnAccountThatIsNotSavedAsksForOne() throws Throwable {
        try {
            // The test passes only if NoAccountException is thrown, and fail() catches the case
            // where the call returns normally.
            methods.enumAccountImpl(Uri.parse("account://dropbox/Nobody"), true);
            fail();
        } catch (NoAccountException expected) {
        }
    }
}
