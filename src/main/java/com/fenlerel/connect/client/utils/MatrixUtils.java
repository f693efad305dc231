/*
 * Helpers for density conversion and for building Matrix objects from point pairs with
 * setPolyToPoly. The rectangle variant maps the four corners of one rectangle onto another.
 */
package com.fenlerel.connect.client.utils;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class MatrixUtils {    
    
    public static int dpToPx(float dp) {
        Resources r = Resources.getSystem();
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 75dp at
        // density 1.5 is 112.5 + 0.5, giving 113.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    public static Matrix matrixBetween(RectF src, RectF dst) {
        return polyMatrix(rectToPoints(src), rectToPoints(dst));
    }
    
    /**
     * The first half of points is the source and the second half the destination. For example, 8
     * values give 2 points each way, so setPolyToPoly maps 2 points.
     */
    public static Matrix matrixFromPoints(float... points) {
        float[] src = new float[points.length / 2];
        float[] dst = new float[points.length / 2];
        for (int i = 0; i < src.length; i++) {
            src[i] = points[i];
            dst[i] = points[points.length / 2 + i];
        }
        return polyMatrix(src, dst);
    }
    
    private static Matrix polyMatrix(float[] src, float[] dst) {
        Matrix result = new Matrix();
        result.setPolyToPoly(src, 0, dst, 0, src.length / 2);
        return result;
    }
    
    /**
     * Each matrix is post-concatenated, so the first one listed is applied first. Nulls are
     * skipped, and no arguments yield identity.
     */
    public static Matrix concatMatrices(Matrix... matrices) {
        Matrix result = new Matrix();
        for (Matrix m : matrices) {
            if (m != null) {
                result.postConcat(m);
            }
        }
        return result;
    }
    
    private static float[] rectToPoints(RectF rect) {
        float[] result;
        result = new float[8];
        result[0] = rect.left;
        result[1] = rect.top;
        result[2] = rect.right;
        result[3] = rect.top;
        result[4] = rect.right;
        result[5] = rect.bottom;
        result[6] = rect.left;
        result[7] = rect.bottom;
        return result;        
    }
}
