/*
 * Text view that sets its compound drawables from XML attributes when it is inflated.
 * applyDrawables reads four resource ids from the styled attributes, loads each one that is
 * present through AppCompat, and applies all four at their intrinsic sizes. The static method also
 * works on any other TextView, so a plain TextView can take the same drawables from its layout
 * attributes. Without attributes or a context nothing changes.
 */
package ui.textdrawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import app.errors.UiAttributes;

public class DrawableTextView extends AppCompatTextView {
    
    public DrawableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        // Drawables are applied after the superclass constructor, so they replace any compound
        // drawables set during super's construction.
        applyDrawables(context, attrs, this);
    }
    
    public static void applyDrawables(Context context, AttributeSet attrs, TextView tvText) {
        // With a null context or null attributes nothing is read and the existing drawables stay
        // in place.
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, UiAttributes.ATTRS_ITEM);
            // Within the attribute array, index 1 is left, 0 bottom, 2 right and 3 top; -1 marks
            // an attribute that is absent.
            int drawLeft = a.getResourceId(1, -1);
            int drawBottom = a.getResourceId(0, -1);
            int drawRight = a.getResourceId(2, -1);
            int drawTop = a.getResourceId(3, -1);
            // An absent attribute leaves a null drawable, so that side is cleared when the four
            // are applied.
            Drawable drawableLeft = drawLeft != -1 ? AppCompatResources.getDrawable(context, drawLeft) : null;
            Drawable drawableRight = drawRight != -1 ? AppCompatResources.getDrawable(context, drawRight) : null;
            Drawable drawableTop = drawTop != -1 ? AppCompatResources.getDrawable(context, drawTop) : null;
            Drawable drawableBottom = drawBottom != -1 ? AppCompatResources.getDrawable(context, drawBottom) : null;
            // Arguments go in left, top, right, bottom order, which differs from the index order
            // read above.
            tvText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
            // The typed array is recycled after all four ids have been read.
            a.recycle();
        }
    }
}
