package app.chat;

import com.fenlerel.connect.common.beans.AccountProfile;

import app.about.utils.ProfileFilter;

/**
 * Matches the member whose id equals the given id and titles it by the first word of the display
 * name. The dialog argument is not kept.
 */
public class CreatorSubtitleMatcher extends ProfileFilter {
	public final String creatorId;

	public CreatorSubtitleMatcher(ChatPropertiesDialog dialog_, String myAccountId) {
		creatorId = myAccountId;
	}


	@Override
	public boolean matches(Object obj) {
		final AccountProfile account = (AccountProfile) obj;
		return account.getId().equals(creatorId);
	}

	@Override
	public String getTitle(Object obj) {
		final AccountProfile account = (AccountProfile) obj;
		String title = ChatHelper.getDisplayName(account);
		// Trimming first avoids an empty first word; " Ann Lee " gives "Ann". A null name stays
		// null.
		if (title != null)
			title = title.trim().split(" ")[0];
		return title;
	}
}
