/*
 * Plain SignUpDialog with no added behaviour; its constructor always gives the superclass a null
 * parent, so it starts a chain.
 */
package account.settings.dialogs;

import connect.login.ConnectClientManager;

public class SimpleSignUpDialog extends SignUpDialog {
    public SimpleSignUpDialog(ConnectClientManager host, String trackingAction, int style, boolean allowTap, SignUpDialog parent) {
        super(host, trackingAction, style, allowTap, null);
    }
}
