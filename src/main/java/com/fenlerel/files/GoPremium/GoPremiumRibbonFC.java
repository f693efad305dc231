/*
 * Draws a diagonal corner ribbon: a four-point red panel, two darker triangles, and white text
 * rotated -45 degrees about the panel's centroid. Callers must assign ribbonPoints (at least four
 * points) and leftCorner and rightCorner (at least three each), and set non-empty text with
 * setRibbonText, before the view draws; onDraw indexes these arrays without checks. The font size
 * is found by measuring on every draw. It grows until the text spans the line between the
 * midpoints of two panel edges.
 */
package com.fenlerel.files.GoPremium;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GoPremiumRibbonFC extends View {


    public static final int COLOR_RED = Color.parseColor("#ff2b2b");
    public static final int COLOR_DARK_RED = Color.parseColor("#9f0a0d");
    public static final int COLOR_WHITE = Color.parseColor("#ffffff");


    public Paint paint = new Paint();

    // Corners of the main panel
    public Point[] ribbonPoints;

    // Triangles drawn in the darker color
    public Point[] leftCorner;
    public Point[] rightCorner;


    public String ribbonText;

    public int textOffsetX, textOffsetY;
    public int textPadding;

    public int ribbonWidth;
    public int ribbonHeight;
    public int cornerRadius;
    public int shadowRadius;


    public GoPremiumRibbonFC(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag so the framework calls onDraw for this View subclass.
        setWillNotDraw(false);
    }

    /**
     * Euclidean distance in pixels; for (0,0) and (3,4) it returns 5.
     */
    public final float distance(Point a, Point b) {
        return (float) Math.sqrt(Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2));
    }

    /**
     * Uses only the first three points and closes the path back to the first; with fewer than
     * three points the indexing throws ArrayIndexOutOfBoundsException.
     */
    public final Path createTrianglePath(Point... p) {
        Path path = new Path();
        path.moveTo(p[0].x, p[0].y);
        path.lineTo(p[1].x, p[1].y);
        path.lineTo(p[2].x, p[2].y);
        path.lineTo(p[0].x, p[0].y);
        return path;
    }

    /**
     * Averages the coordinates with integer division, so fractions are truncated: (0,0), (10,0),
     * (10,5) and (0,5) sum to (20,10) and give (5,2) rather than (5,2.5). An empty argument would
     * divide by zero.
     */
    public final Point centroid(Point... p) {
        int sumX = 0;
        int sumY = 0;
        for (Point pp : p) {
            sumX += pp.x;
            sumY += pp.y;
        }
        return new Point(sumX/p.length, sumY/p.length);
    }

    public int getRibbonWidth() {
        return ribbonWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no text nothing is drawn, not even the panel, and super.onDraw is skipped.
        if (ribbonText == null || ribbonText.length() == 0)
            return;

        super.onDraw(canvas);
        paint.setAntiAlias(true);

        // Main red panel
        paint.setColor(COLOR_RED);
        paint.setStyle(Paint.Style.FILL);
        // The outline runs through the corners in array order 0, 1, 2, 3 and back to 0, so the
        // corners must be given in order around the perimeter.
        Point[] rp = ribbonPoints;
        Path p = new Path();
        p.moveTo(rp[0].x, rp[0].y);
        p.lineTo(rp[1].x, rp[1].y);
        p.lineTo(rp[2].x, rp[2].y);
        p.lineTo(rp[3].x, rp[3].y);
        p.lineTo(rp[0].x, rp[0].y);
        canvas.drawPath(p, paint);

        // Shadow shapes
        paint.setColor(COLOR_DARK_RED);
        canvas.drawPath(createTrianglePath(leftCorner), paint);
        canvas.drawPath(createTrianglePath(rightCorner), paint);

        // Text
        paint.setColor(COLOR_WHITE);

        // Midpoints of the panel's outer edges
        float hw = (ribbonPoints[3].y + (ribbonPoints[2].y - ribbonPoints[3].y) / 2);
        float hh = (ribbonPoints[0].x + (ribbonPoints[1].x - ribbonPoints[0].x) / 2);
        Point textLeft = new Point(ribbonPoints[0].x, (int) hw);
        Point textRight  = new Point((int)hh, ribbonPoints[0].y);

        // Grow the font until the text spans the distance between the two points
        String text = this.ribbonText;
        int maxWidth = (int)distance(textLeft, textRight);
        int fontSize;
        if (text != null && text.length() != 0) {
            Paint pnt = new Paint();
            // Rect that will hold text's bounds
            Rect bounds = new Rect();
            pnt.setTextSize(1);
            // Measuring the text fills the bounds
            pnt.getTextBounds(text, 0, text.length(), bounds);
            // ++fontSize until desired size is reached
            fontSize = 1;
            // Each step remeasures at one size larger, so the loop ends at the first size whose
            // width reaches or passes maxWidth. For a maxWidth of 120 it stops at the first size
            // at least 120 pixels wide. If maxWidth is 0 or less, the loop never runs and size 1
            // is kept.
            while (bounds.width() < maxWidth) {
                fontSize++;
                pnt.setTextSize(fontSize);
                pnt.getTextBounds(text, 0, text.length(), bounds);
            }
        } else {
            fontSize = 0;
        }
        // Specifying the font size
        paint.setTextSize(fontSize);

        float cX = centroid(ribbonPoints).x;
        float cY = centroid(ribbonPoints).y;

        // Shorthand names
        float ab = distance(ribbonPoints[1], ribbonPoints[2]);
        float bc = distance(ribbonPoints[2], ribbonPoints[3]);
        float cd = distance(ribbonPoints[3], ribbonPoints[0]);
        float da = distance(ribbonPoints[0], ribbonPoints[1]);

        // Height of the trapezoid spanned by the four corners
        float sum = ab + bc - cd;
        double product = (sum - da) * ((ab - bc - cd + da) * ((-ab + bc + cd + da) * (sum + da)));
        double denominator = Math.pow(ab - cd, 2) * 4;
        double height = Math.sqrt(product / denominator);

        float left_x, baseline_y;

        Rect textBounds = new Rect();
        Paint tmpPaint = paint;
        tmpPaint.getTextBounds(ribbonText, 0, ribbonText.length(), textBounds);

        // Find where to write the text
        left_x = cX - (textBounds.width()/2);
        int yy = textBounds.height()/2;
        int xx = textBounds.width()/2;
        baseline_y = cY + textBounds.height()/2;

        canvas.save();
        // Rotating about the centroid keeps the centred text in place and only tilts it; restore
        // undoes the rotation so later drawing on this canvas is unaffected.
        canvas.rotate(-45, cX, cY);
        canvas.drawText(ribbonText, left_x, baseline_y, paint);
        canvas.restore();
    }

    public void setRibbonText(String text) {
        this.ribbonText = text;
    }

    public void setxFar(int xFar) {
        this.ribbonWidth = xFar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed here, so the parent receives them
        return false;
    }
}
