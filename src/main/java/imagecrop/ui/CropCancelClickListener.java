/*
 * Cancels cropping on click by setting result code 0, which is Activity.RESULT_CANCELED, and
 * closing the activity.
 */
package imagecrop.ui;

import android.view.View;

import com.fenlerel.libfilemng.imagecropper.CropImageActivity;

public class CropCancelClickListener implements View.OnClickListener {

    public final CropImageActivity activity;

    public CropCancelClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The result is set before finish so that the caller receives the canceled code.
        activity.setResult(0);
        activity.finish();
    }
}
