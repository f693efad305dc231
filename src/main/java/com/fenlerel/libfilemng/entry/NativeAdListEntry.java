/*
 * List-mode native ad entry whose drawing is delegated to NativeAdRunnable. The static accessors
 * give that runnable the ad host and the secondary flag. Binding checks for list mode and a
 * FrameLayout, then builds the runnable, stores it on the view and runs it at once.
 */
package com.fenlerel.libfilemng.entry;

import android.view.View;
import android.widget.FrameLayout;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.ads.AdViewHost;
import app.ribbon.viewoptions.EntryViewHolder;
import e.k.p0.callbacks2.NativeAdRunnable;

public class NativeAdListEntry extends NoIntentEntry
{
    private final AdViewHost _adHolder;
    private final AdLogic.NativeAdPosition _adPositionListView;
    private final AdLogic.NativeAdPosition _adPositionGridView;

    public static AdViewHost getAdHolder(NativeAdListEntry nativeAdListEntry)
    {
        return nativeAdListEntry._adHolder;
    }

    public static boolean isUseSecondary(NativeAdListEntry nativeAdListEntry)
    {
        return nativeAdListEntry._useSecondary;
    }

    private final boolean _useSecondary;

    public NativeAdListEntry(AdLogic.NativeAdPosition adPositionListView, AdLogic.NativeAdPosition adPositionGridView, AdViewHost holder, boolean useSecondary)
    {
        // A null title becomes an empty name in NoIntentEntry, and icon 0 is set. The ad layout is
        // assigned through setPermissions.
        super((String) null, 0);
        _adHolder = holder;
        setPermissions(R.layout.ad_native_list);
        _adPositionListView = adPositionListView;
        _adPositionGridView = adPositionGridView;
        _useSecondary = useSecondary;

        setGridLayoutResId(R.layout.ad_native_list);
    }

    @Override
    public void bindViews(EntryViewHolder d)
    {
        // Binding is abandoned with a failed Debug check unless the owner is in list mode.
        if (!Debug.check(d.owner.viewMode == DirViewMode.List))
            return;

        View v = d.itemView;
        AdLogic.NativeAdPosition adPosition = _adPositionListView;

        // Binding also requires a FrameLayout item view and a non-null ad host.
        if (!Debug.check(v instanceof FrameLayout && _adHolder != null))
            return;

        FrameLayout adContainer = (FrameLayout) v;
        Runnable r = new NativeAdRunnable(this, adContainer, v, adPosition);
        // The runnable is kept under the refresh tag so the same fill can be run again later on
        // this container. It then runs immediately for the first fill.
        v.setTag(R.id.refresh, r);
        r.run();
    }

    @Override
    public boolean isRoot()
    {
        return false;
    }

    @Override
    public boolean isEnabled()
    {
        // The ad row reports itself as not enabled.
        return false;
    }
}
