/*
 * Pairs an account with an integer type, in the form CloudPrintHandler.getPersistedAccounts
 * returns.
 */
package com.fenlerel.office;

import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

public final class PersistedAccount
{
	public int type;
	public BaseAccount account;
}
