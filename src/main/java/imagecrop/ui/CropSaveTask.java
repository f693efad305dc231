/*
 * Writes the cropped bitmap to the activity's output file on a background thread, then schedules
 * the bitmap's release on the UI thread and finishes the activity. saveAsPng chooses between PNG
 * and JPEG. With no output file, nothing is written and no result is set here.
 */
package imagecrop.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.fenlerel.libfilemng.imagecropper.CropImageActivity;

import app.backup.FileManagerUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropSaveTask implements Runnable {

    public final CropImageActivity activity;
    public final Bitmap bitmap;

    public CropSaveTask(CropImageActivity cropImageActivity, Bitmap bitmap) {
        this.activity = cropImageActivity;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public void run() {
        CropImageActivity cropImageActivity = this.activity;
        Bitmap bitmap = this.bitmap;
        if (cropImageActivity.outputFile != null) {
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    fileOutputStream = new FileOutputStream(cropImageActivity.outputFile);
                    // Quality 90 applies only to JPEG, since PNG is lossless and ignores it.
                    bitmap.compress(cropImageActivity.saveAsPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    // -1 is Activity.RESULT_OK.
                    cropImageActivity.setResult(-1);
                } catch (IOException e) {
                    // If the file cannot be opened, the exception is recorded as the error result,
                    // and the activity still finishes below.
                    cropImageActivity.setErrorResult(e);
                    Log.e("android-crop", "Cannot open file: " + cropImageActivity.outputFile, e);
                }
                FileManagerUtils.closeQuietly(fileOutputStream);
            } catch (Throwable th) {
                FileManagerUtils.closeQuietly(fileOutputStream);
                throw th;
            }
        }
        // The recycle is posted rather than done here, so it runs on the UI thread after the save.
        cropImageActivity.uiHandler.post(new CropRecycleRunnable(this.activity, bitmap));
        // From API 21 on, the exit transition is allowed to play before the activity finishes.
        if (Build.VERSION.SDK_INT >= 21) {
            this.activity.finishAfterTransition();
        } else {
            this.activity.finish();
        }
    }
}
