/*
 * Handles a click on the SD card permission control of PcftFragment: it either starts the storage
 * access request for sdCardUri or reports that write permission is missing.
 */
package e.k.pcftui;

import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.filemano.R;
import com.fenlerel.http_server.PcftFragment;
import com.fenlerel.libfilemng.safpermrequest.SafRequestHint;

public final class SafPermissionClickListener implements View.OnClickListener
{
    public final PcftFragment fragment;

    public SafPermissionClickListener(PcftFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        PcftFragment _this = this.fragment;
        if (!_this.sdCardDetected)
        {
            Intent safRequestIntent = SafRequestHint.createIntent(_this.sdCardUri);
            // The result arrives in the fragment's onActivityResult under request code 658.
            _this.startActivityForResult(safRequestIntent, 658);
        }
        else
        {
            Snackbar snackbar = Snackbar.make(_this.scrollView, R.string.pc_file_transfer_no_write_permission_toast_text, Snackbar.LENGTH_LONG);
            // This overrides LENGTH_LONG, so the message stays for 4000 ms.
            snackbar.setDuration(4000);
            snackbar.show();
            _this.sdCardState = 3;
            // The state is set before updateViews so that the redrawn views reflect it.
            _this.updateViews();
        }
    }
}
