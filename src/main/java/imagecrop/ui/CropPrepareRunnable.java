/*
 * Prepares the crop screen in two UI-thread steps: it resets the crop view if it is unscaled,
 * waits for that to finish, and then posts the highlight setup.
 */
package imagecrop.ui;

import com.fenlerel.libfilemng.imagecropper.CropImageActivity;

import java.util.concurrent.CountDownLatch;

public class CropPrepareRunnable implements Runnable {

    public final CropImageActivity activity;

    public CropPrepareRunnable(CropImageActivity cropImageActivity) {
        this.activity = cropImageActivity;
    }

    @Override
    public void run() {

        // The latch blocks this thread until the reset has run. run must therefore execute off the
        // uiHandler's thread, or the await would wait on a post that can never run.
        CountDownLatch latch = new CountDownLatch(1);
        this.activity.uiHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (CropPrepareRunnable.this.activity.cropView.getScale() == 1.0f) {
                    CropPrepareRunnable.this.activity.cropView.resetView();
                }
                latch.countDown();
            }
        });
        // An interruption during the wait is rethrown unchecked and skips the highlight setup.
        try {
            latch.await();
            // A fresh inner RecyclerHolder of the activity gives the setup runnable its access to
            // the activity.
            CropImageActivity.RecyclerHolder activityRecycler = this.activity.new RecyclerHolder(null);
            this.activity.uiHandler.post(new CropHighlightSetupRunnable(activityRecycler));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

    }
}
