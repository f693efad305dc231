package app.backup;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

/**
 * The account side of the URI facade: the account bridge and the account a uri belongs to.
 */
public final class AccountUtils {
    public static final AccountBridge instance = UriOps.accountBridge;

    private AccountUtils() {
    }

    /**
     * The added account that uri lies in; null for uris of no account.
     */
    @Nullable
    public static BaseAccount getAccount(@Nullable Uri uri) {
        if (uri == null || !UriOps.isAccountUri(uri)) {
            return null;
        }
        Object account = instance.findAccountImpl(uri);
        return account instanceof BaseAccount ? (BaseAccount) account : null;
    }
}
