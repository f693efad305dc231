/*
 * Launches the tapped app from the per-app email list, then finishes the share-sheet activity held
 * by the email chooser option.
 */
package app.share;

import android.view.View;

public class EmailClickListener implements GenericShareSheet.OptionAdapter.OptionClickListener {
    public final GenericShareSheet.ChooserEmailOption chooser;

    public EmailClickListener(GenericShareSheet.ChooserEmailOption chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onOptionClick(View v, GenericShareSheet.ShareOption option) {
        option.launch(chooser.activity);
        chooser.activity.finish();
    }
}
