/*
 * Paints a bitmap cropped to a circle centred in the bounds. draw scales the image to cover the
 * bounds with its aspect ratio kept and maps the bitmap onto that rectangle through a shader
 * matrix. It then fills a circle whose diameter is the shorter bounds side, so only the central
 * part shows. Intrinsic size is copied from another drawable at construction.
 */
package com.fenlerel.connect.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/*
 * Drawable wrapping a bitmap that keeps the aspect ration and draws the image 
 * as a circle.
 */
public final class CircleBitmapDrawable extends Drawable 
{
    
    private Bitmap bitmap;
    private int intrinsicWidth;
    private int intrinsicHeight;
    
    private CircleBitmapDrawable(Bitmap bitmap, int width, int height) 
    {
        this.intrinsicWidth = MatrixUtils.dpToPx(75);
        this.intrinsicHeight = MatrixUtils.dpToPx(75);        
        this.bitmap = bitmap;
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
    }
    
    /**
     * Takes the intrinsic size of original, so it can stand in for that drawable in layout; a null
     * original gives 0 by 0.
     */
    public CircleBitmapDrawable(Bitmap bitmap, Drawable original)
    {
        this(bitmap, 
                original == null ? 0 : original.getIntrinsicWidth(), 
                original == null ? 0 : original.getIntrinsicHeight() 
        );
    }
        
    @Override
    public void draw(Canvas canvas) 
    {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        
        float newWidth;
        float newHeight;
        // Same cover scaling as a centred image. For example, bounds 100x100 and bitmap 200x100
        // give 2 > 1, so newHeight is 100, newWidth is 200, and dstRectF spans x -50 to 150.
        if(((float)bitmapWidth)/bitmapHeight > ((float)getBounds().width())/getBounds().height())
        {
            newHeight = getBounds().height();
            newWidth = newHeight * bitmapWidth / bitmapHeight;
        }
        else
        {
            newWidth = getBounds().width();
            newHeight = newWidth * bitmapHeight / bitmapWidth;
        }
        final RectF dstRectF = new RectF(
                getBounds().centerX() - newWidth / 2, 
                getBounds().centerY() - newHeight / 2, 
                getBounds().centerX() + newWidth / 2, 
                getBounds().centerY() + newHeight / 2);
        final RectF srcRectF = new RectF(0, 0, bitmapWidth, bitmapHeight);
        final Matrix matrix = new Matrix();
        // Maps the four source corners, in top-left, top-right, bottom-right, bottom-left order,
        // onto the matching destination corners, which amounts to a scale plus a translate.
        matrix.setPolyToPoly(
                new float[] {srcRectF.left, srcRectF.top, srcRectF.right, srcRectF.top, srcRectF.right, srcRectF.bottom, srcRectF.left, srcRectF.bottom}, 0,
                new float[] {dstRectF.left, dstRectF.top, dstRectF.right, dstRectF.top, dstRectF.right, dstRectF.bottom, dstRectF.left, dstRectF.bottom}, 0, 4
                );
        
        Paint paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The cover scaling keeps the mapped image over the whole bounds, so the circle never
        // reaches the clamped edge area.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.getShader().setLocalMatrix(matrix);
        // The radius uses integer division, so an odd side such as 101 gives 50.
        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), Math.min(getBounds().width(), getBounds().height()) / 2, paint);
    }

    @Override
    public int getIntrinsicHeight() 
    {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() 
    {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() 
    {
        // Translucent because the corners outside the circle stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public void setAlpha(int alpha) 
    {
    }

    @Override
    public void setColorFilter(ColorFilter cf) 
    {
    }
}
