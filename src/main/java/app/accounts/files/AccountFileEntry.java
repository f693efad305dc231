/*
 * A file entry that can also report the account it belongs to.
 */
package app.accounts.files;

import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

public interface AccountFileEntry extends FileEntry {
    BaseAccount getAccount();
}
