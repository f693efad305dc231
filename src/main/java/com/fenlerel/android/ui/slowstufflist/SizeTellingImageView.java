/*
 * Reports view size changes to a single listener and defers a change that happens while the view
 * is detached until the view is attached again. The deferred report pairs the stored old size with
 * the width and height current at attach time; a pendingWidth of -1 means nothing is pending.
 */
package com.fenlerel.android.ui.slowstufflist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SizeTellingImageView extends AppCompatImageView {
    public ImageViewSizeListener sizeListener;
    /**
     * Stays at or above 0 only while a listener is set, because onSizeChanged returns early
     * without one and any listener change resets it, so the call on attach always has a listener.
     */
    public int pendingWidth = -1;
    public int pendingHeight;
    public boolean attachedToWindow;

    public SizeTellingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingWidth >= 0) {
            sizeListener.onImageViewSizeChanged(getWidth(), getHeight(), pendingWidth, pendingHeight, this);
            pendingWidth = -1;
        }
        attachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // drawing failures are logged instead of crashing the app
        try {
            super.onDraw(canvas);
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeListener == null)
            return;
        if (attachedToWindow) {
            sizeListener.onImageViewSizeChanged(w, h, oldw, oldh, this);
        } else {
            // Example: while detached, the size goes from 0x0 to 100x50, so 0 and 0 are stored. On
            // attach, the listener receives (100, 50, 0, 0).
            pendingWidth = oldw;
            pendingHeight = oldh;
        }
    }

    public void setImageViewSizeListener(ImageViewSizeListener value) {
        if (value == sizeListener)
            return;
        sizeListener = value;
        pendingWidth = -1;
    }

    public interface ImageViewSizeListener {
        void onImageViewSizeChanged(int w, int h, int oldw, int oldh, SizeTellingImageView v);
    }
}
