package app.cloud.listing;

import androidx.annotation.NonNull;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import app.accounts.files.AccountFileEntry;

/**
 * The row of one saved cloud account: its root folder (the account uri), named as the account,
 * as AccountMethods.enumAccountsImpl hands it to the home, drawer and root lists.
 */
public class AccountRootEntry extends SpecialEntry implements AccountFileEntry {
    @NonNull
    private final BaseAccount account;

    public AccountRootEntry(@NonNull BaseAccount account) {
        super(account.getName(), iconOf(account), account.toUri(), null);
        this.account = account;
    }

    /**
     * The service's icon, as the add-account list shows it.
     */
    static int iconOf(@NonNull BaseAccount account) {
        switch (account.getType()) {
            case Google:
                return R.drawable.ic_google_drive_logo;
            case DropBox:
                return R.drawable.ic_nd_dropbox;
            case BoxNet:
                return R.drawable.ic_nd_box;
            case SkyDrive:
                return R.drawable.ic_nd_skysdrive;
            default:
                return R.drawable.ic_mobidrive;
        }
    }

    @NonNull
    @Override
    public BaseAccount getAccount() {
        return account;
    }
}
