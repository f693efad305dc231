package app.chat;

import androidx.core.util.ObjectsCompat;

import com.fenlerel.connect.common.beans.AccountProfile;

import java.util.List;

import app.about.utils.StringUtils;

/**
 * Titles a chat by the display names of its members, leaving out the account with the given id
 * (the current user).
 */
public class AccountIdFilter extends StringUtils.ProfileFilter {
    public final String myAccountId;

    public AccountIdFilter(String myAccountId) {
        this.myAccountId = myAccountId;
    }

    @Override
    public boolean isSelf(Object item) {
        return ObjectsCompat.equals(myAccountId, ((AccountProfile) item).getId());
    }

    @Override
    public String asString(Object item) {
        return ChatHelper.getDisplayName((AccountProfile) item);
    }

    public String buildTitle(List<AccountProfile> members) {
        return join(members);
    }
}
