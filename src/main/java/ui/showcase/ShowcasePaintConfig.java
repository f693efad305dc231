/*
 * Holds the paint settings applied to a showcase: a transparent anti-aliased paint with MULTIPLY
 * blending, a plain paint, and the cutout's offsets, inversion flag and corner radius.
 */
package ui.showcase;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ShowcasePaintConfig implements PaintSource {

    public final Paint clearPaint;
    public final Paint paint;
    public int offsetLeft;
    public int offsetTop;
    public int offsetRight;
    public boolean inverted;
    public float cornerRadius;

    /**
     * Both paints are created once and are final; the offsets, the inversion flag and the corner
     * radius are public and set by the caller.
     */
    public ShowcasePaintConfig() {
        this.clearPaint = new Paint();
        this.clearPaint.setColor(0xFFFFFF);
        this.clearPaint.setAlpha(0);
        // MULTIPLY blending with a fully transparent, anti-aliased paint gives smooth edges to
        // whatever area it draws over.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        this.clearPaint.setAntiAlias(true);
        this.paint = new Paint();
    }
}
