/*
 * Carries a GoogleAccount2 as an AuthFlow.Pending value; it adds no methods and only holds the
 * account.
 */
package cloud.zalneren.tasks;

import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;

import app.gdrive.auth.AuthFlow;

public final class GoogleAccountHolder implements AuthFlow.Pending {
    public final GoogleAccount2 account;

    public GoogleAccountHolder(GoogleAccount2 account_) {
        account = account_;
    }
}
