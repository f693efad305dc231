/*
 * Supplies a ScalableImageView callback built from a crop activity, with an empty body.
 */
package imagecrop.ui;

import com.fenlerel.libfilemng.imagecropper.CropImageActivity;

public class CropCallbackAdapter implements ScalableImageView.Callback {
    public CropCallbackAdapter(CropImageActivity cropImageActivity) {
    }
}
