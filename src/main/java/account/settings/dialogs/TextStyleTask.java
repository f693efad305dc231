package account.settings.dialogs;

import android.graphics.Typeface;
import android.widget.TextView;

public final class TextStyleTask implements Runnable {
    public final TextView textView;
    public final int color;

    public TextStyleTask(TextView textView, int color) {
        this.textView = textView;
        this.color = color;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TextView textView = this.textView;
        textView.setTextColor(this.color);
        // The view is also re-enabled, so the text is shown bold in the
        // given colour and usable.
        textView.setTypeface(null, Typeface.BOLD);
        textView.setEnabled(true);
    }
}
