/*
 * Alert dialog that shows transfer progress as formatted byte counts and a bold percentage.
 * Callers must set max and messageResId before the dialog is created, because onCreate reads both.
 * After that, updateProgress redraws both texts from the progress bar's current value.
 */
package app.about;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.files.FileUtils2;
import com.fenlerel.android.ui.ProgressLar;
import com.fenlerel.filemano.R;

import java.text.NumberFormat;

public class MegabytesProgressDialog extends AlertDialog {
    public long max;
    public int messageResId;
    public NumberFormat percentFormat;
    public ProgressLar progressBar;
    public TextView percentView;
    public TextView numberView;

    public MegabytesProgressDialog(Context context) {
        super(context);
    }

    public final void updateProgress() {
        long progress = progressBar.getLogress();
        // Example: 5 MB done of 20 MB gives 0.25, shown as about 25% in the default locale's
        // percent format. With max 0 the ratio is infinite, or NaN when progress is also 0.
        double progressRatio = (double) progress / max;

        String progressNumber = FileUtils2.formatFileSize(progress) + " / " + FileUtils2.formatFileSize(max);
        numberView.setText(progressNumber);

        String progressPercent = percentFormat.format(progressRatio);
        SpannableString percentString = new SpannableString(progressPercent);
        percentString.setSpan(new StyleSpan(Typeface.BOLD), 0, percentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        percentView.setText(percentString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.megabytes_progress_dialog, null);
        progressBar = view.findViewById(R.id.progress_bar);
        percentView = view.findViewById(R.id.progress_percent);
        numberView = view.findViewById(R.id.progress_number);

        percentFormat = NumberFormat.getPercentInstance();

        // The view and message are set before super.onCreate, which builds the AlertDialog content
        // from them. The bar's max is set only after the views are bound.
        setView(view);
        setMessage(getContext().getString(messageResId));
        super.onCreate(savedInstanceState);
        progressBar.setMax(max);
    }
}
