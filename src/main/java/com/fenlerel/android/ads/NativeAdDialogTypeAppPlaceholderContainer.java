/*
 * Native ad install view whose body text can take one or two lines. setTextBodyNumLines shows the
 * second line only when n is 2 and hides it with GONE for any other value.
 */
package com.fenlerel.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

import app.ads.NativeAdInstallView;

public class NativeAdDialogTypeAppPlaceholderContainer extends NativeAdInstallView {

    public NativeAdDialogTypeAppPlaceholderContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextBodyNumLines(int n) {
        View container = findViewById(R.id.ad_install_text_body_line_2);
        int visibility = n == 2 ? View.VISIBLE : View.GONE;
        // Returns early when the visibility already matches, skipping a redundant change.
        if (visibility == container.getVisibility())
            return;
        container.setVisibility(visibility);
    }
}
