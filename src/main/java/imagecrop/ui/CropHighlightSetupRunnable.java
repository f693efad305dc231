/*
 * Builds the first crop highlight for the loaded image and hands it to the crop view. The box
 * starts at the activity's maxX by maxY. When both aspect values are nonzero, one side is narrowed
 * to keep the aspect ratio, and the box is centered on the image. The highlight's matrix, rects
 * and paints are then filled in before it is added to the view's highlights. When exactly one
 * highlight exists afterwards, it becomes the activity's cropCallback and is marked focused, and
 * the done action later reads it from there.
 */
package imagecrop.ui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.libfilemng.imagecropper.CropImageActivity;
import com.fenlerel.libfilemng.imagecropper.CropImageView;

public class CropHighlightSetupRunnable implements Runnable {

    public final CropImageActivity.RecyclerHolder highlightSetup;

    public CropHighlightSetupRunnable(CropImageActivity.RecyclerHolder highlightSetup) {
        this.highlightSetup = highlightSetup;
    }

    @Override
    public void run() {
        // With no bitmap nothing is added, but the view is still invalidated and the
        // single-highlight check still runs.
        if(this.highlightSetup.activity.bitmapHolder != null) {
            CropHighlightView hv = new CropHighlightView(this.highlightSetup.activity.cropView);
            int width = this.highlightSetup.activity.bitmapHolder.getWidth();
            int height = this.highlightSetup.activity.bitmapHolder.getHeight();
            Rect rect = new Rect(0, 0, width, height);
            int mcrx = this.highlightSetup.activity.maxX;
            int mcry = this.highlightSetup.activity.maxY;
            int aspectX = this.highlightSetup.activity.aspectX;
            if (aspectX != 0) {
                int aspectY = this.highlightSetup.activity.aspectY;
                if (aspectY != 0) {
                    // The longer aspect side keeps its max. For example, aspect 16:9 with maxX 800
                    // gives mcry = 9*800/16 = 450, and 3:4 with maxY 800 gives mcrx = 3*800/4 =
                    // 600.
                    if (aspectX > aspectY) {
                        mcry = (aspectY * mcrx) / aspectX;
                    } else {
                        mcrx = (aspectX * mcry) / aspectY;
                    }
                }
            }
            // These are the centering offsets: a 1000-wide image with a 600-wide box gives a left
            // edge of 200, and integer division drops any odd pixel.
            int width2 = (width - mcrx) / 2;
            int height2 = (height - mcry) / 2;
            RectF rect1 = new RectF(width2, height2, width2 + mcrx, height2 + mcry);
            Matrix unrotatedMatrix = this.highlightSetup.activity.cropView.getUnrotatedMatrix();
            boolean fixed = this.highlightSetup.activity.aspectX != 0 && this.highlightSetup.activity.aspectY != 0;
            // The view's matrix is copied, so later changes to the view's matrix do not alter this
            // highlight's mapping.
            hv.matrix = new Matrix(unrotatedMatrix);
            hv.cropBounds = rect1;
            hv.imageRect = new RectF(rect);
            hv.fixedAspect = fixed;
            // The ratio is taken from the box itself, so it matches the aspect values only up to
            // integer rounding.
            hv.aspectRatio = hv.cropBounds.width() / hv.cropBounds.height();
            hv.displayRect = hv.computeDisplayRect();
            hv.dimPaint.setARGB(125, 50, 50, 50);
            hv.strokePaint.setStyle(Paint.Style.STROKE);
            hv.strokePaint.setAntiAlias(true);
            // Sizes scale with screen density, giving a 2 dp stroke and 12 dp handles.
            hv.strokeWidth = hv.view.getResources().getDisplayMetrics().density * 2.0f;
            hv.fillPaint.setColor(hv.highlightColor);
            hv.fillPaint.setStyle(Paint.Style.FILL);
            hv.fillPaint.setAntiAlias(true);
            hv.handleSize = hv.view.getResources().getDisplayMetrics().density * 12.0f;
            hv.mode = 1;
            CropImageView cropView = this.highlightSetup.activity.cropView;
            cropView.highlights.add(hv);
            cropView.invalidate();
        }
        this.highlightSetup.activity.cropView.invalidate();
        if(this.highlightSetup.activity.cropView.highlights.size() == 1) {
            this.highlightSetup.activity.cropCallback = this.highlightSetup.activity.cropView.highlights.get(0);
            this.highlightSetup.activity.cropCallback.focused = true;
        }
    }
}
