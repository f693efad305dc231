package app.core.textwatch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches text changes of a password field.
 */
public class PasswordTextWatcher implements TextWatcher {
	/**
	 * Listener for text changes.
	 */
	public interface TextChangeListener {
	}

	/**
	 * Field the watcher was built for. The constructor does not attach the watcher, so the caller
	 * must register it on this field.
	 */
	public final EditText editText;
	/**
	 * TextChangeListener declares no methods, so any implementation fits here.
	 */
	public final TextChangeListener listener;

	/**
	 * Constructor.
	 * @param editText Target.
	 * @param listener Listener.
	 */
	public PasswordTextWatcher(EditText editText, TextChangeListener listener) {
		this.editText = editText;
		this.listener = listener;
	}

	/**
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int after) {
	}

	/**
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		s.toString();
	}

	/**
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}
}
