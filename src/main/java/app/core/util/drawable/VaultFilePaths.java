package app.core.util.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Shows a drawable at a fixed intrinsic size (MSTwoRowsSmallActionsContainer scales its background
 * icons into a square with it).
 */
public class VaultFilePaths extends InsetDrawable {
    private final int width;
    private final int height;

    public VaultFilePaths(Drawable drawable, int width, int height) {
        super(drawable, 0);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
