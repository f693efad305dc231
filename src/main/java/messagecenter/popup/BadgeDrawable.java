/*
 * Draws a count badge: a background drawable sized around a bold, white, centered number, placed
 * near one top corner of the drawable's bounds. Layout is computed lazily on the first draw and
 * cached until invalidateBounds clears the cached bounds. setCount changes the text and forces
 * that recomputation.
 */
package messagecenter.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.fenlerel.filemano.R;

import java.util.Locale;

import com.fenlerel.office.util.DialogUtils;

public class BadgeDrawable extends Drawable {
    public int badgeResId;
    public Context context;
    public Paint textPaint;
    public Rect textBounds = new Rect();
    public Rect badgeBounds = new Rect();
    public float textSize;
    public float padding;
    public Drawable badgeDrawable;
    public int textX;
    public int textY;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * The constructor leaves this empty for a number of zero or below, but setCount formats any
     * number, including 0 and negatives.
     */
    public String text = "";
    public boolean visible = true;
    public boolean showText = true;
    public boolean alignRight = false;
    /**
     * Null means the layout must be recomputed on the next draw; draw sets it, and
     * invalidateBounds resets it.
     */
    public Rect bounds;

    /**
     * Constructor
     * @param context context
     * @param badgeResId the resource id of the badge background
     * @param number the number displayed on the badge
     */
    public BadgeDrawable(@NonNull Context context, int badgeResId, int number, boolean alignRight) {
        this.context = context;
        this.badgeResId = badgeResId;
        this.alignRight = alignRight;
        textSize = context.getResources().getDimension(R.dimen.badge_text_size);
        padding = context.getResources().getDimension(R.dimen.badge_padding);
        text = number > 0 ? String.format(Locale.ENGLISH, "%d", number) : "";

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getFontMetrics();
        // A zero resource id means there is no background; draw then paints only the text.
        if (this.badgeResId != 0) {
            badgeDrawable = DialogUtils.getDrawable(this.context, this.badgeResId);
        }
    }

    public void invalidateBounds() {
        this.bounds = null;
        invalidateSelf();
    }

    /**
     * Updates the displayed number
     * @param number the number to display
     */
    public void setCount(int number) {
        text = String.format(Locale.ENGLISH, "%d", number);
        invalidateBounds();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public ConstantState getConstantState() {
        // newDrawable hands back this same object, so every drawable made from this state shares
        // its text, paint and cached layout.
        return new ConstantState() {
            @Override
            @NonNull
            public Drawable newDrawable() {
                return BadgeDrawable.this;
            }

            @Override
            public int getChangingConfigurations() {
                return 0;
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        if (bounds == null) {
            // get view bounds
            bounds = getBounds();
            // compute the marker position
            float width = (bounds.right - bounds.left);
            float height = bounds.bottom - bounds.top;
            float size = Math.min(width, height);
            float markerRadius = (size / 2 - 1) / 2;
            // When alignRight is set, the marker sits near the left edge and offsetX moves it
            // further left; otherwise it sits near the right edge and offsetX moves it right.
            // Example with 40x40 bounds: markerRadius = (20 - 1) / 2 = 9.5, markerX = 40 - 9.5 - 1
            // = 29.5 and markerY = 10.5.
            float markerX = alignRight ? 1 + markerRadius - offsetX : width - markerRadius - 1 + offsetX;
            float markerY = 1 + markerRadius + offsetY;

            //measure the text to be drawn
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            float textWidth = textBounds.right - textBounds.left;
            float textHeight = textBounds.bottom - textBounds.top;
            // This local shadows the field. The field is set two lines below, and it is the value
            // used by drawText.
            float textY = markerY + textHeight / 2;
            // The radius is recomputed from the text size. For text "7" measuring 10x14, it is (7
            // - 1) / 2 = 3, which gives textX = 32 and field textY = (int)(17.5 - 3) = 14.
            markerRadius = (Math.max(textWidth, textHeight) / 2 - 1) / 2;
            float textPadding = padding;

            textX = (int) (markerX + (alignRight ? -markerRadius : markerRadius));
            this.textY = (int) (textY - markerRadius);

            float boundsWidth;
            float boundsHeight;
            // A single character gets a square background; longer text follows the measured text
            // box.
            if (text.length() == 1) {
                boundsWidth = boundsHeight = Math.max(textWidth, textHeight);
            } else {
                boundsWidth = textWidth;
                boundsHeight = textHeight;
            }

            // textX is the horizontal center (the paint is center-aligned), and textY is the
            // baseline. With padding 0, the "7" example gives left 25, right 39, top 0, bottom 14.
            badgeBounds.left = (int) (textX - boundsWidth / 2 - textPadding);
            badgeBounds.right = (int) (textX + boundsWidth / 2 + textPadding);
            badgeBounds.top = (int) (this.textY - boundsHeight - textPadding);
            badgeBounds.bottom = (int) (this.textY + textPadding);

            if (badgeDrawable != null) {
                badgeDrawable.setBounds(badgeBounds);
            }
        }

        // visible and showText are read on every draw, so toggling them needs only an invalidate,
        // not a layout reset.
        if (visible) {
            if (badgeDrawable != null) {
                badgeDrawable.draw(canvas);
            }
            if (showText) {
                canvas.drawText(text, textX, textY, textPaint);
            }
        }
    }
}
