package com.fenlerel.office.filesList;

import app.accounts.files.AccountFileEntry;

/**
 * The old name of an account's root row: an app.accounts.files.AccountFileEntry.
 */
public interface IAccountEntry extends AccountFileEntry {
}
