package app.about;

import android.view.View;

/**
 * Forwards every click to the banner entry's debug interface; the clicked view is ignored.
 */
public final class BannerClickListener implements View.OnClickListener{
    public final AdDebugMenu.BannerEntry target;

    @Override
    public final void onClick(View v) {
        target.startDebugInterface();
    }

    public BannerClickListener(AdDebugMenu.BannerEntry entry) {
        this.target = entry;
    }
}
