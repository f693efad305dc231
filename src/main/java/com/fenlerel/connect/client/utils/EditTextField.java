package com.fenlerel.connect.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextField extends EditText {
    public OnTextSubmitListener listener;

    public interface OnTextSubmitListener {
        void onTextSubmitted(String str);
    }

    public class EditorActionHandler implements OnEditorActionListener {
        private EditorActionHandler() {
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // 3 and 6 are the search and done IME actions; 0 and 66 are key down and Enter. The
            // event is read only when actionId matches neither. A listener must be set before the
            // user submits.
            if (actionId == 3 || actionId == 6 || (event.getAction() == 0 && event.getKeyCode() == 66)) {
                EditTextField.this.listener.onTextSubmitted(EditTextField.this.getText().toString());
            }
            // Returning false leaves the action unconsumed, so default handling still runs.
            return false;
        }
    }

    public void setListener(OnTextSubmitListener listener) {
        this.listener = listener;
    }

    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(6);
        setOnEditorActionListener(new EditorActionHandler());
    }
}
