/*
 * A password field with a trailing eye icon that switches between masked and plain text. init uses
 * super to register the view as its own touch and focus listener, so the overridden setters only
 * store the caller's listeners. onTouch handles touches on the icon and forwards the rest, and
 * onFocusChange always forwards. Text changes go to a TextChangeWatcher with this view as
 * callback.
 */
package com.fenlerel.connect.client.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.connect.client.ClientResources;

public class PasswordEditText extends AppCompatEditText implements View.OnFocusChangeListener, View.OnTouchListener, TextChangeWatcher.Callback {

    private Drawable hideIcon;
    private Drawable showIcon;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // hideIcon shows while the text is visible and showIcon while it is masked.
        hideIcon = getContext().getResources().getDrawable(ClientResources.drawable.ic_visibility_off_grey600_24dp);
        showIcon = getContext().getResources().getDrawable(ClientResources.drawable.ic_visibility_grey600_24dp);
        // The field starts masked.
        setTextVisible(false);

        // Calling through super skips the overrides, which would only store the listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

        addTextChangedListener(new TextChangeWatcher(this, this));
    }

    private Drawable getXd() {
        // Index 2 is the right-hand compound drawable.
        return getCompoundDrawables()[2];
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A touch on the trailing icon toggles visibility; other touches go to the external listener
        boolean r = false;
        if (getCompoundDrawables()[2] != null) {
            // The icon area runs from width minus right padding minus icon width, e.g. 600 - 24 -
            // 72 = 504, so x > 504 hits.
            if (event.getX() > getWidth() - getPaddingRight() - getXd().getIntrinsicWidth()) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setTextVisible(!textVisible);
                }

                // Down and move events on the icon are consumed too, so the external listener sees
                // none of them; only the up event toggles.
                r = true;
            }
        }
        if (!r) {
            if (touchListener != null) {
                r = touchListener.onTouch(v, event);
            }
        }

        return r;
    }

    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        // The listener is only stored and is called from onFocusChange.
        this.focusChangeListener = focusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private boolean textVisible;

    public void setTextVisible(boolean visible) {
        textVisible = visible;
        // The selection end is saved and restored so that the cursor stays in place when the
        // transformation method changes.
        int selectionEnd = getSelectionEnd();
        if (textVisible) {
            setTransformationMethod(new PlainTransformation());
            setCompoundDrawablesWithIntrinsicBounds(null, null, hideIcon, null);
        } else {
            setTransformationMethod(new PasswordTransformationMethod());
            setCompoundDrawablesWithIntrinsicBounds(null, null, showIcon, null);
        }
        setSelection(selectionEnd);
    }

    /**
     * An identity transform, so characters show as typed.
     */
    private static final class PlainTransformation implements TransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

        }
    }

}
