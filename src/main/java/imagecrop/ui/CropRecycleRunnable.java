/*
 * Releases the saved crop bitmap on the UI thread once saving is done.
 */
package imagecrop.ui;

import android.graphics.Bitmap;

import com.fenlerel.libfilemng.imagecropper.CropImageActivity;

public class CropRecycleRunnable implements Runnable {

    public final CropImageActivity activity;
    public final Bitmap bitmap;

    public CropRecycleRunnable(CropImageActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ScalableImageView imageView = this.activity.cropView;
        // The view's result is swapped for one holding a null bitmap and rotation 0 before the
        // bitmap is recycled.
        imageView.setCropResult(new UploadConflictHandler(null, 0), true);
        this.bitmap.recycle();
    }
}
