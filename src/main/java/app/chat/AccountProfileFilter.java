package app.chat;

import androidx.core.util.ObjectsCompat;

import com.fenlerel.connect.common.beans.AccountProfile;

import java.util.List;

import app.about.utils.StringUtils;

/**
 * Joins the display names of a group's members for a row of PermissionsAdapter; the adapter's
 * current user is left out, since the row tells who else has access.
 */
public class AccountProfileFilter extends StringUtils.ProfileFilter {
    public final PermissionsAdapter adapter;

    public AccountProfileFilter(PermissionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isSelf(Object item) {
        return ObjectsCompat.equals(adapter.currentUserId, ((AccountProfile) item).getId());
    }

    @Override
    public String asString(Object item) {
        return ChatHelper.getDisplayName((AccountProfile) item);
    }

    public String joinNames(List<AccountProfile> members) {
        return join(members);
    }
}
