/*
 * Handles a tap on a premium hint inside a dialog: it starts the premium flow with the stored tag
 * and then closes the dialog.
 */
package app.backup;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.monetization.tracking.PremiumHintTapped;

public final class PremiumHintClickListener implements View.OnClickListener {
    public final PremiumHintTapped tapped;
    public final OpenRequest fileInfo;
    public final String tag;
    public final AppCompatDialog dialog;

    public PremiumHintClickListener(PremiumHintTapped premiumHintTapped, OpenRequest openRequest, String str, AppCompatDialog appCompatDialog) {
        this.tapped = premiumHintTapped;
        this.fileInfo = openRequest;
        this.tag = str;
        this.dialog = appCompatDialog;
    }

    @Override
    public final void onClick(View view) {
        ((FileBrowserActivity) this.fileInfo.activity).launchPremium(this.tag, null);
        this.dialog.dismiss();
    }
}
