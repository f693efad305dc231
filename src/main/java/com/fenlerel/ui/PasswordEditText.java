/*
 * Password input field whose trailing icon switches between masked and plain text. The constructor
 * tints both icons, starts the field masked, installs itself as its own touch and focus listener,
 * and attaches a text watcher that reports back to it. Touches on the end icon are consumed and
 * flip visibility on release. Other touches and every focus change go to listeners that callers
 * set through the overridden setters. setTextVisible keeps the transformation method, the shown
 * icon and the textVisible flag in step.
 */
package com.fenlerel.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;
import app.core.textwatch.PasswordTextWatcher;

public class PasswordEditText extends TextInputEditText implements View.OnTouchListener, View.OnFocusChangeListener, PasswordTextWatcher.TextChangeListener {

    /**
     * Shown at the end while the text is visible, so tapping it masks the text again; iconVisible
     * is the one shown while the text is masked.
     */
    public Drawable iconHidden;
    public Drawable iconVisible;
    public boolean textVisible;
    /**
     * Listeners supplied by callers. The view's real listeners are always this object, which
     * forwards to these.
     */
    public View.OnTouchListener touchListener;
    public View.OnFocusChangeListener focusChangeListener;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconHidden = DialogUtils.getDrawable(R.drawable.ic_visibility);
        iconVisible = DialogUtils.getDrawable(R.drawable.ic_visibility_off);
        iconHidden.setColorFilter(ContextCompat.getColor(getContext(), R.color.ms_inputBoxStrokeColor), PorterDuff.Mode.SRC_ATOP);
        iconVisible.setColorFilter(ContextCompat.getColor(getContext(), R.color.ms_inputBoxStrokeColor), PorterDuff.Mode.SRC_ATOP);
        setTextVisible(false);
        // Calls super because the overridden setters only store a listener to forward to.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new PasswordTextWatcher(this, this));
    }

    private Drawable getEndDrawable() {
        return getCompoundDrawables()[2];
    }

    public Drawable getIconHidden() {
        return iconHidden;
    }

    public Drawable getIconVisible() {
        return iconVisible;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        // Hit test for the icon area: with a width of 400, right padding of 16 and a 24px icon,
        // touches at x above 360 count as icon taps.
        if (end != null && event.getX() > getWidth() - getPaddingRight() - getEndDrawable().getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setTextVisible(!textVisible);
            }
            // Consumes every event in the icon area, not just the release, so the gesture is not
            // passed on and only ACTION_UP toggles.
            return true;
        }
        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        }
        return false;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setTextVisible(boolean isVisible) {
        textVisible = isVisible;
        // The caret end is saved before the transformation method is replaced and restored
        // afterwards, so toggling leaves the cursor where it was.
        int selection = getSelectionEnd();
        if (textVisible) {
            setTransformationMethod(new VisibleTransformationMethod());
            setCompoundDrawablesWithIntrinsicBounds(null, null, iconHidden, null);
        } else {
            setTransformationMethod(new PasswordTransformationMethod());
            setCompoundDrawablesWithIntrinsicBounds(null, null, iconVisible, null);
        }
        setSelection(selection);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    public static class VisibleTransformationMethod implements TransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Returns the text unchanged, so installing this shows plain characters.
            return source;
        }
        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    }
}
