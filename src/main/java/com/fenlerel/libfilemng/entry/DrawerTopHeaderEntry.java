/*
 * Drawer header entry that picks its layout by whether login is enabled. For premium users, or
 * when refreshSettings returns true, and with login enabled, it shows the license registration
 * string. With login enabled its URI is the login URI.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import app.accounts.files.FileEntry;
import app.billing.purchase.LicenseManager;
import app.overlay.api.OverlayConfig;
import app.ribbon.viewoptions.EntryViewHolder;

public class DrawerTopHeaderEntry extends NoIntentEntry {

    public DrawerTopHeaderEntry(String nameOfThePlace) {
        super(nameOfThePlace, 0);
        // The layout id goes through setPermissions and is chosen once, so a later change to the
        // login setting does not switch the layout of an existing header.
        if (!OverlayConfig.isLoginEnabled()) {
            setPermissions(R.layout.drawer_top_header_item2_no_login);
        } else {
            setPermissions(R.layout.drawer_top_header_item2);
        }
    }

    @Override
    public void bindViews(EntryViewHolder holder) {
        super.bindViews(holder);
        boolean isPremium = LicenseManager.getInstance().isPremium();
        // Premium status is checked first, so refreshSettings is only called for non-premium
        // users.
        if (isPremium || OverlayConfig.refreshSettings()) {
            if (OverlayConfig.isLoginEnabled()) {
                TextView tv = (TextView) holder.itemView.findViewById(R.id.no_login_drawer_header_license_info);
                tv.setVisibility(View.VISIBLE);
                tv.setText(LicenseManager.getInstance()
                        .getLicenseChecker().getRegistrationString());
            }
        }
    }

    /** With login enabled the header is the signed-out account header: a tap signs in, as the signed-in header's tap opens the account. */
    @Override
    public Uri getUri() {
        return OverlayConfig.isLoginEnabled() ? FileEntry.loginUri : super.getUri();
    }

    @Override
    public boolean isDirty() {
        // Always false for this header.
        return false;
    }
}
