/*
 * Navigation header entry on the login header layout, always pointing at FileEntry.loginUri. It
 * shows the license registration text when the user is premium or OverlayConfig.refreshSettings
 * returns true.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.billing.purchase.LicenseManager;
import app.overlay.api.OverlayConfig;
import app.ribbon.viewoptions.EntryViewHolder;
import app.accounts.files.FileEntry;

public class ConnectLoginNavEntry extends NoIntentEntry
{
    private View userName;
    private View userEmail;
    private View licenseInfo;
    private View signIn;

    public ConnectLoginNavEntry(String name, int iconRes)
    {
        super(name, iconRes);
        setPermissions(R.layout.drawer_top_header_item_login);
    }

    @Override
    public void bindViews(EntryViewHolder d)
    {
        // Requests a redraw of the whole item before rebinding.
        d.itemView.invalidate();
        
        licenseInfo = d.itemView.findViewById(R.id.drawer_header_license_info);
        // The drawer_header_license_info view must be a TextView. When neither condition holds,
        // its visibility isn't changed here.
        if (LicenseManager.getInstance().isPremium() || OverlayConfig.refreshSettings())
        {
            licenseInfo.setVisibility(View.VISIBLE);

            String value = LicenseManager.getInstance().getLicenseChecker().getRegistrationString();
            TextView text = (TextView) licenseInfo;
            text.setText(value);
        }
    }

    @Override
    public Uri getUri()
    {
        return FileEntry.loginUri;
    }
}
