package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for PhotoView 1.x (no registry serves it): an ImageView that fits its image, zooms
 * with a pinch between the minimum and maximum scale, steps through minimum, medium and maximum
 * on a double tap, pans while zoomed, and reports single taps to its OnViewTapListener.
 */
public class PhotoView extends AppCompatImageView {
    private float minScale = 1.0f;
    private float mediumScale = 1.75f;
    private float maxScale = 3.0f;
    private float scale = 1.0f;
    private float panX, panY;
    private PhotoViewAttacher.OnViewTapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleInternal(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null)
                    tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale < mediumScale)
                    setScale(mediumScale);
                else if (scale < maxScale)
                    setScale(maxScale);
                else
                    setScale(minScale);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= minScale)
                    return false;
                // The pan has no bound in this stub, unlike PhotoView, which keeps a zoomed
                // image's edges from moving inside the view.
                panX -= dx;
                panY -= dy;
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * No check is made here on the order of the three zoom levels, unlike PhotoView, which throws
     * IllegalArgumentException unless minimum < medium < maximum.
     */
    public void setMinimumScale(float minimumScale) {
        minScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        maxScale = maximumScale;
    }

    public float getScale() {
        return scale;
    }

    /** Sets the zoom, clamped to the minimum and maximum; back at the minimum the pan resets. */
    public void setScale(float newScale) {
        panX = 0;
        panY = 0;
        setScaleInternal(newScale);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        tapListener = listener;
    }

    /**
     * This stub always reports FIT_CENTER while the image is drawn through a matrix, unlike
     * PhotoView, which returns its current scale type as set by setScaleType.
     */
    @Override
    public ScaleType getScaleType() {
        return ScaleType.FIT_CENTER;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    private void setScaleInternal(float newScale) {
        scale = Math.max(minScale, Math.min(maxScale, newScale));
        if (scale <= minScale) {
            panX = 0;
            panY = 0;
        }
        applyMatrix();
    }

    /** Fits the image in the view, centred, then applies the zoom around the centre and the pan. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float fit = Math.min(vw / dw, vh / dh);
        Matrix m = new Matrix();
        m.postScale(fit, fit);
        m.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
        m.postScale(scale, scale, vw / 2f, vh / 2f);
        m.postTranslate(panX, panY);
        setImageMatrix(m);
    }
}
