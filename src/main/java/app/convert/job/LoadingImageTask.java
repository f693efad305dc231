/*
 * Sets the given image view to the please-wait drawable, resolved through DialogUtils with the
 * converter activity as context. Both references are stored, so the change can be applied later
 * when the Runnable is run.
 */
package app.convert.job;

import android.widget.ImageView;

import com.fenlerel.office.util.DialogUtils;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.filemano.R;

import java.util.Objects;

public final class LoadingImageTask implements Runnable {
    public final ImageView imageView;
    public final ConverterActivity activity;

    public final void run() {
        ConverterActivity activity = this.activity;
        ImageView imageView = this.imageView;
        Objects.requireNonNull(activity);
        imageView.setImageDrawable(DialogUtils.getDrawable(activity, R.drawable.zamzar_please_wait));
    }

    public LoadingImageTask(ConverterActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }
}
