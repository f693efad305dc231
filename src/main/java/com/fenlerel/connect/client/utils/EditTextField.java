/*
 * A single-line text field that reports its text to an OnTextSubmitListener when the user submits
 * it, by the keyboard's search or done action or by pressing Enter. The constructor installs an
 * EditorActionHandler. Its onEditorAction reads the current text and passes it to the listener
 * given through setListener.
 */
package com.fenlerel.connect.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextField extends EditText {
    public OnTextSubmitListener listener;

    public interface OnTextSubmitListener {
        void onTextSubmitted(String text);
    }

    public class EditorActionHandler implements OnEditorActionListener {
        private EditorActionHandler() {
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // The event is read only when actionId matches neither. A listener must be set before the
            // user submits.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                EditTextField.this.listener.onTextSubmitted(EditTextField.this.getText().toString());
            }
            // Returning false leaves the action unconsumed, so the framework's default handling of
            // the editor action still runs after the listener.
            return false;
        }
    }

    public void setListener(OnTextSubmitListener listener) {
        this.listener = listener;
    }

    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // Makes the keyboard's action button "done", which the handler treats as a submit.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new EditorActionHandler());
    }
}
