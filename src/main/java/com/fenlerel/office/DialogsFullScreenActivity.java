package com.fenlerel.office;

import android.content.DialogInterface;
import android.os.Bundle;

import com.fenlerel.office.ui.SubscriptionKeyDialog;
import com.fenlerel.office.util.DialogUtils;

import app.core2.PlainActivity;

/**
 * Hosts a dialog that is opened from outside an activity's own screen, such as the drawer's
 * "enter subscription key" entry (EntryActionHandler, extra "dialog_to_open" =
 * "subscription_key_fragment"). The activity finishes when the dialog is closed; an unknown
 * dialog name finishes it at once.
 */
public class DialogsFullScreenActivity extends PlainActivity implements DialogInterface.OnDismissListener {

    public static final String DIALOG_TO_OPEN = "dialog_to_open";
    public static final String SUBSCRIPTION_KEY = "subscription_key_fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dialogToOpen = getIntent().getStringExtra(DIALOG_TO_OPEN);
        if (SUBSCRIPTION_KEY.equals(dialogToOpen)) {
            SubscriptionKeyDialog dialog = new SubscriptionKeyDialog(this);
            dialog.setOnDismissListener(this);
            if (DialogUtils.show(dialog))
                return;
        }
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
