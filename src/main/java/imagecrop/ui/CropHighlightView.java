/*
 * Holds the state and paints of one crop highlight: the crop box in image coordinates, the matrix
 * that maps it to the screen, and the rounded on-screen rect derived from them. Style flags and
 * the highlight color are read from the theme's cropImageStyle attribute when the highlight is
 * created. The other fields are filled in by whoever sets the highlight up, and matrix and
 * cropBounds must be set before computeDisplayRect is called.
 */
package imagecrop.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import app.drm.AttrIds;

import com.fenlerel.filemano.R;

public class CropHighlightView {

    public View view;
    public boolean showThirds;
    public boolean showCircle;
    public Matrix matrix;
    public RectF cropBounds;
    public RectF imageRect;
    public Rect displayRect;
    public boolean focused;
    public int highlightColor;
    public final Paint dimPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final Paint fillPaint = new Paint();
    public int mode = 1;
    public boolean fixedAspect;
    public float aspectRatio;
    public float handleSize;
    public float strokeWidth;

    public CropHighlightView(View view) {

        this.view = view;
        Context context = view.getContext();
        TypedValue outValue = new TypedValue();
        // Resolves the theme attribute to a style resource, then reads the styled values by index
        // from AttrIds.attrIds.
        context.getTheme().resolveAttribute(R.attr.cropImageStyle, outValue, true);
        TypedArray typedArray = context.obtainStyledAttributes(outValue.resourceId, AttrIds.attrIds);
        try {
            this.showThirds = typedArray.getBoolean(3, false);
            this.showCircle = typedArray.getBoolean(1, false);
            // A missing color falls back to a fixed constant.
            this.highlightColor = typedArray.getColor(0, -13388315);
            // the handle mode attribute is looked up but not kept
            HandleMode handleMode = HandleMode.values()[typedArray.getInt(2, 0)];
        } finally {
            // Recycling happens in finally, so the TypedArray is returned even if a read throws.
            typedArray.recycle();
        }
    }

    public final Rect computeDisplayRect() {
        // A copy is mapped because mapRect writes its result in place, and cropBounds must stay in
        // image coordinates.
        RectF dispMatrix = new RectF(this.cropBounds.left, this.cropBounds.top, this.cropBounds.right, this.cropBounds.bottom);
        this.matrix.mapRect(dispMatrix);
        // Each edge is rounded on its own; for example, a mapped left of 20.5 becomes 21 and one
        // of 20.4 becomes 20.
        return new Rect(Math.round(dispMatrix.left), Math.round(dispMatrix.top), Math.round(dispMatrix.right), Math.round(dispMatrix.bottom));
    }

    /**
     * Call this after matrix or cropBounds changes, because displayRect is not kept in sync by
     * itself.
     */
    public void updateDisplayRect() {
        this.displayRect = this.computeDisplayRect();
    }

    public enum HandleMode {
        Crop;


        HandleMode() {
        }
    }
}
