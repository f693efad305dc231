package app.chat;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final FilePropertiesDialog owner;

    public AppBarOffsetListener(FilePropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Integer.MAX_VALUE means the range is not known yet. It is stored negated because offsets
        // run from 0 down to minus the range.
        if (owner.scrollRange == Integer.MAX_VALUE) {
            // Total range is known at this point.
            owner.scrollRange = -owner.appBar.getTotalScrollRange();
        }
        // Fade the logo out as the app bar collapses
        float alpha = 1.0F;
        if (offset != 0) {
            // Range 200 is stored as -200; offset -50 gives alpha 0.75.
            alpha = offset == owner.scrollRange ? 0.0F : 1.0F - (float) offset / owner.scrollRange;
        }
        owner.thumbnailImage.setAlpha(alpha);
    }
}
