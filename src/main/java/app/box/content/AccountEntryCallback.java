/*
 * Adapts a BoxAccountEntry to ThrowingFunction: applying it casts the argument to
 * BoxContentHelper, has the entry delete its item through that helper, and returns null.
 */
package app.box.content;

import com.fenlerel.box.BoxAccountEntry;

import cloud.zalneren.tasks.ThrowingFunction;

public final class AccountEntryCallback implements ThrowingFunction {
	public final BoxAccountEntry accountEntry;

	public AccountEntryCallback(final BoxAccountEntry accountEntry) {
		this.accountEntry = accountEntry;
	}

	@Override
	public final Object apply(final Object contentHelper) {
		accountEntry.deleteItem((BoxContentHelper) contentHelper);
		return null;
	}
}
