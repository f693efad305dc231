package account.settings.dialogs;

import com.fenlerel.monetization.MonetizationUtils;

import java.util.Objects;

import app.login.AccountFeatures;
import app.login.ActionCallback;

/**
 * When the action finishes, the manage-account button is enabled again and the bulk features cache is
 * cleared.
 */
public class MonetizationCallback implements ActionCallback {
    public final AccountSettingsDialog host;

    public MonetizationCallback(AccountSettingsDialog host) {
        this.host = host;
    }

    @Override
    public void onDone() {
        AccountSettingsDialog accountSettingsDialog = this.host;
        accountSettingsDialog.manageAccountButton.setEnabled(true);
        // Throws if config is null, which happens before the cache is cleared.
        Objects.requireNonNull((AccountFeatures) accountSettingsDialog.host.config);
        MonetizationUtils.clearBulkFeaturesCache();
    }
}
