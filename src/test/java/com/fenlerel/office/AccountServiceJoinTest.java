/*
 * Checks that UriOps.accountService is the AccountMethods singleton, and that an account saved
 * through it shows up in OfflineFiles.listAccounts.
 */
package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.about.OfflineFiles;
import app.accounts.files.AccountFileEntry;
import app.backup.UriOps;

/** AccountMethods as the app's account service (set at start), as the home and root lists read it. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceJoinTest {

    @Test
    public void aSavedCloudAccountIsListedThroughTheBridge() {
        assertSame(AccountMethods.get(), UriOps.accountService);
        // Clearing the cache first leaves the saved account as the only one, which the size check
        // depends on.
        AccountMethods.get().clearPersistedAccountListCache();
        DropBoxAcc2 ann = new DropBoxAcc2("Ann Lee");
        AccountMethods.get().save(ann);

        ArrayList<AccountFileEntry> listed = OfflineFiles.listAccounts(false);
        // Exactly one entry is expected, and it must wrap an account equal to the saved one.
        assertEquals(1, listed.size());
        assertEquals(ann, listed.get(0).getAccount());
    }
}
