/*
 * Native banner ad container that opens the premium purchase screen, tagged "Remove Ads banner",
 * from two places. One is the fallback upgrade button, wired up after the parent's image setup;
 * the other is the container's own click handler.
 */
package com.fenlerel.monetization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumFC;

import app.ads.FbNativeBanner;

public class AdContainerFBFC extends FbNativeBanner {
    public static final int DEFAULT_INDEX = 0;

    public AdContainerFBFC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupMsImage() {
        super.setupMsImage();
        // Relies on the parent setup having placed the fallback button inside this container,
        // since the lookup is by id within it.
        findViewById(R.id.failback_gopro_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoPremiumFC.start(getContext(), "Remove Ads banner");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // go premium
        GoPremiumFC.start(getContext(), "Remove Ads banner");
    }
}
