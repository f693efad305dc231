package app.chat;

import com.fenlerel.connect.common.beans.AccountProfile;

import java.util.List;

import app.about.utils.StringUtils;

/**
 * Matches the member whose id equals the given id and titles it by the first word of the display
 * name. The dialog argument is not kept.
 */
public class CreatorSubtitleMatcher extends StringUtils.ProfileFilter {
	public final String creatorId;

	public CreatorSubtitleMatcher(ChatPropertiesDialog dialog_, String myAccountId) {
		creatorId = myAccountId;
	}

	public boolean matches(Object obj) {
		final AccountProfile account = (AccountProfile) obj;
		return account.getId().equals(creatorId);
	}

	public String getTitle(Object obj) {
		final AccountProfile account = (AccountProfile) obj;
		String title = ChatHelper.getDisplayName(account);
		// Trimming first avoids an empty first word; " Ann Lee " gives "Ann". A null name stays
		// null.
		if (title != null)
			title = title.trim().split(" ")[0];
		return title;
	}

	/** Every member but the matching one is left out of the joined title. */
	@Override
	public boolean isSelf(Object item) {
		return !matches(item);
	}

	@Override
	public String asString(Object item) {
		return getTitle(item);
	}

	/** The title of the matching member, or "" when none matches. */
	public String buildTitle(List<AccountProfile> members) {
		return join(members);
	}
}
