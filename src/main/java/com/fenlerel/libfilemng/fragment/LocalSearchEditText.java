/*
 * An edit text that hides the soft keyboard when it loses focus or when the IME Done action fires.
 * It also records each text watcher added through it, so clearTextWatchers can detach all of them
 * in one call.
 */
package com.fenlerel.libfilemng.fragment;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class LocalSearchEditText extends AppCompatEditText
{
    /**
     * The context given to the constructor; both listeners use it to look up the input method
     * service.
     */
    public Context ctx;

    public LocalSearchEditText(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        
        this.ctx = ctx;

        // On focus loss the keyboard is closed. The window token tells the input method manager
        // which window to act on.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) LocalSearchEditText.this.ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LocalSearchEditText.this.getWindowToken(), 0);
                }
            }
        });

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for Done consumes the action. Every other action returns false
                // and keeps its default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) LocalSearchEditText.this.ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LocalSearchEditText.this.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Watchers added through addTextChangedListener, in the order they were added. The list is
     * null until the first add and becomes null again after clearTextWatchers.
     */
    public ArrayList<TextWatcher> textWatchers = null;

    /**
     * Detaches every recorded watcher from the view and drops the list. With no recorded watchers
     * it does nothing.
     */
    public void clearTextWatchers () {
        if (textWatchers != null) {
            for (TextWatcher tw : textWatchers) {
                super.removeTextChangedListener(tw);
            }
            textWatchers.clear();
            textWatchers = null;
        }
    }

    /**
     * The list is created lazily on the first add. Adding the same watcher twice records it twice.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (textWatchers == null)
            textWatchers = new ArrayList<>();

        textWatchers.add(watcher);

        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (textWatchers != null) {
            // Removes only the first recorded match. The base removal below runs even when the
            // watcher was never recorded.
            int index = textWatchers.indexOf(watcher);

            if (index >= 0)
                textWatchers.remove(index);
        }

        super.removeTextChangedListener(watcher);
    }
}
