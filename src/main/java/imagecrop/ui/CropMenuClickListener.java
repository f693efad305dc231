/*
 * Runs the crop when the done toolbar item is pressed. It scales the focused highlight's box back
 * to full-image pixels and shrinks the output size to fit maxX by maxY while keeping its ratio. It
 * then decodes that region through the activity and shows the result in the crop view. The bitmap
 * is saved on a background thread behind a progress dialog, while a failed or null decode ends the
 * activity instead.
 */
package imagecrop.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.tasks.BgThread;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.imagecropper.CropImageActivity;
import com.fenlerel.libfilemng.imagecropper.CropImageView;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public class CropMenuClickListener implements Toolbar.OnMenuItemClickListener {

    public final CropImageActivity activity;

    public CropMenuClickListener(CropImageActivity cropImageActivity) {
        this.activity = cropImageActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves other items to other handlers.
        if(item.getItemId() != R.id.action_done)
            return false;
        CropHighlightView cropHighlightView = this.activity.cropCallback;
        if (cropHighlightView != null) {
            CropImageActivity cropImageActivity = this.activity;
            // cropEnabled makes the crop run at most once; repeated taps are consumed and ignored.
            if(cropImageActivity.cropEnabled)
                return true;
            cropImageActivity.cropEnabled = true;
            float scale = cropImageActivity.sampleSize;
            RectF rectF = cropHighlightView.cropBounds;
            // The highlight holds sampled coordinates. Multiplying by sampleSize and truncating
            // gives full-image pixels; for example, left 50.7 with sample size 2 gives 101.
            Rect rect = new Rect((int) (rectF.left * scale), (int) (rectF.top * scale), (int) (rectF.right * scale), (int) (rectF.bottom * scale));
            int width = rect.width();
            int height = rect.height();
            CropImageActivity cropActivity = this.activity;
            int maxX = cropActivity.maxX;
            if (maxX > 0) {
                int maxY = cropActivity.maxY;
                // Clamping happens only when both limits are positive and the region exceeds one
                // of them.
                if (maxY > 0 && (width > maxX || height > maxY)) {
                    float aspect = (float) width / height;
                    // Whichever limit binds first sets the size. For 2000x1000 into 800x800 the
                    // aspect is 2.0, and 1.0 is not greater than that, so width is 800 and height
                    // is (int)(400+0.5) = 400. For 1000x2000, height is 800 and width is 400.
                    if ((float) maxX / maxY > aspect) {
                        height = maxY;
                        width = (int) ((maxY * aspect) + 0.5f);
                    } else {
                        height = (int) ((maxX / aspect) + 0.5f);
                        width = maxX;
                    }
                }
            }
            Bitmap bitmap = null;
            try {
                bitmap = this.activity.decodeCroppedRegion(rect, width, height);
            } catch (IllegalArgumentException e) {
                // A decode that rejects the region is recorded as the activity's error result, and
                // the activity ends.
                this.activity.setErrorResult(e);
                this.activity.finish();
                return true;
            }
            if (bitmap != null) {
                // The bitmap passes through scaleDownBitmap with 400 by 400 limits before display
                // and saving, and the returned bitmap replaces the decoded one.
                bitmap = CommonUtils.scaleDownBitmap(400, 400, bitmap, "Crop", this.activity.getIntent().toString());
                CropImageView cropImageView = this.activity.cropView;
                cropImageView.setCropResult(new UploadConflictHandler(bitmap, this.activity.rotation), true);
                CropImageView viewToReset = this.activity.cropView;
                // Highlights are cleared so the finished crop is shown without the box.
                viewToReset.resetView();
                viewToReset.highlights.clear();
            }
            if (bitmap != null) {
                Bitmap croppedBitmap = bitmap;
                CropImageActivity savingActivity = this.activity;
                String string = savingActivity.getResources().getString(R.string.save_menu);
                // The dialog is indeterminate and not cancelable. ProgressDialogTask runs
                // CropSaveTask on the BgThread and posts the dialog's dismissal through uiHandler.
                new BgThread(new ProgressDialogTask(savingActivity, new CropSaveTask(savingActivity, croppedBitmap), ProgressDialog.show(savingActivity, null, string, true, false), savingActivity.uiHandler)).start();
            } else {
                this.activity.finish();
            }
            return true;
        }
        // With no focused highlight, the click is still consumed but nothing happens.
        return true;
    }

}
