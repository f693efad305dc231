/*
 * Builds a vertical five-stop linear gradient shader that ShapeDrawable requests whenever it is
 * given a size, so the gradient always spans the drawable's current height.
 */
package app.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public class GradientShaderFactory extends ShapeDrawable.ShaderFactory {

    public final int color0;
    public final int color1;
    public final int color2;
    public final int color3;
    public final int color4;


    /**
     * Only the five colors are kept; they are listed top to bottom.
     */
    public GradientShaderFactory(ShaderHost shaderHost, int color0, int color1, int color2, int color3, int color4) {
        super();

        this.color0 = color0;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
    }

    @Override
    public Shader resize(int width, int height) {
        // The gradient line runs down the horizontal centre; integer division makes width 101 give
        // x = 50. Stops sit at 0, 20, 50, 80 and 100 percent of the height, and CLAMP repeats the
        // end colors outside that range.
        return new LinearGradient(width / 2, 0f, width / 2, height, new int[] { color0, color1, color2, color3, color4 },
                new float[] { 0f, .2f, .5f, .8f, 1f }, Shader.TileMode.CLAMP);
    }
}
