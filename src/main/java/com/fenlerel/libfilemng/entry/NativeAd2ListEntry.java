/*
 * A native-ad list entry that forwards to NativeAdListEntry with its boolean flag fixed to true,
 * with or without explicit list-view and grid-view ad positions.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.android.ads.AdHostContext;
import com.fenlerel.android.ads.AdLogic;

public class NativeAd2ListEntry extends NativeAdListEntry {
    public NativeAd2ListEntry(AdLogic.NativeAdPosition posListView, AdLogic.NativeAdPosition posGridView, AdHostContext adHolder) {
        super(posListView, posGridView, adHolder, true);
    }

    public NativeAd2ListEntry(AdHostContext adHolder) {
        super(adHolder, true);
    }
}
