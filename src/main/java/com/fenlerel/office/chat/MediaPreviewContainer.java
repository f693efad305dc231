package com.fenlerel.office.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.chat.Loadable;

/**
 * Holds the previews under a message (link pages, a file's thumbnail), one below the other.
 * currentPreview is the preview still loading, reset when the row is reused.
 */
public class MediaPreviewContainer extends LinearLayout {
    @Nullable
    public Loadable currentPreview;

    public MediaPreviewContainer(Context context) {
        this(context, null);
    }

    public MediaPreviewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
