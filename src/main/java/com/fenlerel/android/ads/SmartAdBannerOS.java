/*
 * Schedules a timeout runnable on each resume, after calling the parent's resume. Any pending copy
 * is removed before reposting, so only one timer from the latest resume stays pending.
 */
package com.fenlerel.android.ads;

import android.content.Context;

import com.fenlerel.monetization.AdRequestTracking;

import app.tags.TagManager;
import app.ads.BannerHideRunnable;

public class SmartAdBannerOS extends SmartAdBanner {
    private int _timeout = 3000;
    private Runnable _timeoutAction = new BannerHideRunnable(this);

    public SmartAdBannerOS(Context context) {
        super(context);
    }

    @Override
    public AdRequestTracking.Container getAdRequestContainer() {
        return AdRequestTracking.Container.SMART_AD_BANNER_OS;
    }

    @Override
    public void loadAdUnitIds() {
        super.loadAdUnitIds();
        // The 3000 ms default is kept when the config key is absent, and a negative value turns
        // off the timer in resume.
        _timeout = TagManager.getInt("smartAdBannerOSTimeout", _timeout);
    }

    @Override
    public void resume(boolean isPremiumActive_First) {
        super.resume(isPremiumActive_First);
        if (_timeout >= 0) {
            removeCallbacks(_timeoutAction);
            postDelayed(_timeoutAction, _timeout);
        }
    }
}
