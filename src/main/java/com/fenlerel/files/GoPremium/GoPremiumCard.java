/*
 * Provides the list entry for the premium card, using a single layout for list, grid and
 * grid-directory modes. On each bind it refreshes the embedded GoPremiumCardLayout and reapplies
 * its fixed width.
 */
package com.fenlerel.files.GoPremium;

import android.view.View;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.GoPremiumSubheader;

import app.ribbon.viewoptions.EntryViewHolder;

public class GoPremiumCard extends GoPremiumSubheader {
    public GoPremiumCard(String title, int cardIndex) {
        super(title, cardIndex);

        int layoutId = R.layout.fb_go_premium_item;

        setLayoutResId(layoutId);
        setGridDirectoryLayoutResId(layoutId);
        setGridLayoutResId(layoutId);
    }

    @Override
    public void bindViews(EntryViewHolder holder) {
        super.bindViews(holder);

        View container = holder.getView(R.id.go_premium_card_layout_fc);
        // The refresh and resize run only when the bound view is a GoPremiumCardLayout.
        if (Debug.check(container instanceof GoPremiumCardLayout)) {
            GoPremiumCardLayout goPremiumCardLayout = (GoPremiumCardLayout) container;
            goPremiumCardLayout.refreshCard(false);
            // Passing null is harmless because the override ignores its argument and only
            // reapplies the width dimension.
            goPremiumCardLayout.onConfigurationChanged(null);
        }
        View rootView = holder.getView(R.id.root);
        // Rows without a root view skip the focus change.
        if (rootView != null) {
            rootView.setFocusable(false);
        }
    }

}
