/*
 * Passes a click on another view on to the drawer header, so the header's own click handling runs.
 */
package app.connect.api;

import android.view.View;

import com.fenlerel.connect.client.common.ConnectDrawerTopHeaderView;

public final class DrawerHeaderClickListener implements View.OnClickListener {
    /**
     * The header that receives forwarded clicks; set once in the constructor.
     */
    public final ConnectDrawerTopHeaderView headerView;

    @Override
    public final void onClick(View v) {
        headerView.performClick();
    }

    public DrawerHeaderClickListener(ConnectDrawerTopHeaderView headerView) {
        this.headerView = headerView;
    }
}
