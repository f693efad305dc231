/*
 * Holds an EditText and a Callback given at construction and receives text change events through
 * the TextWatcher interface.
 */
package com.fenlerel.connect.client.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A text watcher attached to a text box.
 */
public final class TextChangeWatcher implements TextWatcher {

    /**
     * The edit text that is being watched.
     */
    private final EditText editText;
    
    private final Callback callback;
    
    /**
     * Declares no methods, so any implementation can be passed in.
     */
    public static interface Callback {
    }

    public TextChangeWatcher(EditText editText, Callback callback) {
        this.editText = editText;
        this.callback = callback;
    }
    
    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
    }

}
