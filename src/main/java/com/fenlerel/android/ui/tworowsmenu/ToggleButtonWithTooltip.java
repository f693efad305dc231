/*
 * Draws a toggle button with an optional selector highlight, a premium badge, and an optional
 * two-half mode. When text passed to setText ends with a marker character, the view is split at
 * layout into top and bottom halves. draw() then lights one or both halves with the selector, and
 * D-pad up/down chooses the pending half. Caller text is kept as tooltipText and content
 * description, and on the first measure it may be rewritten once with line breaks, with
 * textReplaced making sure that rewrite is not treated as new text. Right padding is kept twice:
 * the requested value reported by getPaddingRight, and the real value widened while a badge is
 * set.
 */
package com.fenlerel.android.ui.tworowsmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.TransformationMethod;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import app.constants.Tables;
import app.share.picker.ViewUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import ui.textdrawable.DrawableTextView;

import java.util.Locale;

public class ToggleButtonWithTooltip extends ToggleButton {

    public Context context;
    // resource id read from the style
    public int stateResId = -1;
    /**
     * Read from the style; when true, onMeasure rewrites the current text once with line breaks.
     */
    public boolean transformEnabled = false;
    // true if break line, etc. was done
    public boolean transformDone = false;
    // this flag is used in order to not treat the replacement of the text with the prepared one as a new setText()
    // call => as text resetting and losing the localized text that we keep
    public boolean textReplaced = false;
    // the current alpha
    public int alpha = 255;
    // alpha changes only if this flag is set
    public boolean alphaEnabled = false;
    // if we must show first action or second one
    public boolean firstActionPending = true;
    // if we have a dropdown arrow
    public boolean hasDropdownArrow;

    /**
     * Optional highlight painted before super.draw(); while it is null, neither the selector nor
     * the half separator is drawn.
     */
    public Drawable selectorDrawable;

    /**
     * Reused on every draw: drawingRect receives getDrawingRect, and boundsRect is scratch space
     * for selector and compound bounds, so drawing allocates nothing.
     */
    public Rect drawingRect = new Rect();
    public Rect boundsRect = new Rect();

    /**
     * Read from android:minWidth in the constructor; getMinWidth returns this field, so it ignores
     * later setMinWidth calls.
     */
    public int minWidthValue;
    /**
     * Right padding as requested by callers, without the badge allowance that setPadding adds to
     * the real padding.
     */
    public int rightPadding = 0;

    @Nullable
    public Drawable premiumBadge;
    @Nullable
    public Drawable compoundDrawableEnd = null;
    /**
     * Intrinsic size of the current badge; both are zero while no badge is set.
     */
    public int premiumBadgeWidth;
    public int premiumBadgeHeight;

    public ColorStateList originalTextColors;
    public Paint separatorPaint;
    /**
     * Set in onLayout to the full view width and the truncated half of its height; they define
     * topRect and bottomRect.
     */
    public int contentRightEdge;
    public int halfHeight;
    public float density;
    public Rect topRect;
    public Rect bottomRect;
    public CharSequence tooltipText;

    // indicate whether the allCaps flag is taken from button's style
    public boolean allCaps = false;

    /**
     * Recomputed on each onDraw while a badge is set; they only carry the badge placement within
     * that call.
     */
    public int badgeRight;
    public int badgeLeft;
    public int badgeX;
    public int badgeTop;
    public int badgeBottom;
    /**
     * Inset of the badge from the right edge, and from the top when there is no top compound
     * drawable.
     */
    public int margin;
    public int contentWidth;
    public int compoundWidth;

    public ToggleButtonWithTooltip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        DrawableTextView.applyDrawables(context, attrs, this);

        //noinspection ConstantConditions
        TypedArray a = context.obtainStyledAttributes(attrs, Tables.secondaryIds);
        // Each index is a position within Tables.secondaryIds; the field's current value is the
        // fallback when the attribute is absent.
        stateResId = a.getResourceId(25, stateResId);
        transformEnabled = a.getBoolean(21, transformEnabled);
        // set the selector
        Drawable selectorDrawable = a.getDrawable(16);
        a.recycle();
        if (selectorDrawable != null) {
            setSelectorDrawable(selectorDrawable);
        }
        // minWidth is read separately because it is not part of either attribute table used here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.minWidth
        });
        minWidthValue = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        typedArray = context.obtainStyledAttributes(attrs, Tables.primaryIds);
        allCaps = typedArray.getBoolean(19, allCaps);
        typedArray.recycle();
        // Upper-casing is done by a transformation, so getText() still returns the original case.
        if (allCaps) {
            setTransformationMethod(new UpperCaseTransformation(getContext()));
        }

        density = dm.density;
        // Density is truncated before scaling, e.g. density 2.625 gives 2 * 4 = 8 px.
        margin = ((int)density) * 4;

        // Turned on only now. Field initializers and this constructor body run after super(), so
        // text colors applied while TextView read its attributes kept their own alpha.
        alphaEnabled = true;

        topRect = new Rect();
        bottomRect = new Rect();
        separatorPaint = new Paint();
        separatorPaint.setDither(true);
        separatorPaint.setStrokeWidth(1);
        separatorPaint.setColor(getResources().getColor(R.color.mstrt_item_separator_color));

        // The "= 0" initializer runs after super() and wipes any value setPadding stored during
        // inflation, so the real padding is read back. The following setPadding re-applies it; it
        // adds no badge allowance because no badge exists yet.
        rightPadding = super.getPaddingRight();
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Uppercases displayed text in the locale captured at construction, re-attaching character
     * styles when the source is spannable.
     */
    public static class UpperCaseTransformation implements TransformationMethod {

        public final Locale mLocale;

        @SuppressWarnings("deprecation")
        public UpperCaseTransformation(Context context) {
            mLocale = context.getResources().getConfiguration().locale;
        }

        public CharSequence getTransformation(CharSequence source, View view) {
            if (source instanceof Spannable) {
                Spannable sp = (Spannable)source;

                // Store away the span objects
                int length = sp.length();
                // One span array per source char index, collected before any output is built, so
                // lookups use source positions.
                CharacterStyle[][] spans = new CharacterStyle[length][];
                for (int i = 0; i < sp.length(); i++) {
                    spans[i] = sp.getSpans(i, i + 1, CharacterStyle.class);
                }

                // Uppercase the spannable's string one code point at a time and re-add the spans
                // over the uppercase form of their character, whose length may differ
                SpannableStringBuilder sb = new SpannableStringBuilder();
                for (int i = 0; i < length; ) {
                    // Steps by code point so that a surrogate pair is uppercased as one unit; n is
                    // 1 or 2.
                    int n = Character.charCount(Character.codePointAt(sp, i));
                    int start = sb.length();
                    // The uppercase form can be longer than its source, e.g. "ß" becomes "SS", so
                    // start and sb.length() bracket the appended output rather than i.
                    sb.append(sp.subSequence(i, i + n).toString().toUpperCase(mLocale));
                    for (int j = i; j < i + n; j++) {
                        for (CharacterStyle span : spans[j]) {
                            if (span != null) {
                                sb.setSpan(span, start, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                    i += n;
                }

                return sb;
            } else {
                // Non-spannable input becomes a plain uppercase String; null stays null.
                return source != null ? source.toString().toUpperCase(mLocale) : null;
            }
        }

        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                Rect previouslyFocusedRect) {
            // do nothing
        }

    }

    /**
     * Paints the selector over one half rect. Rect.inset moves each edge inward by drawingRect's
     * left and top, which are the scroll offsets, so at zero scroll r is used unchanged. Requires
     * drawingRect to be filled and selectorDrawable to be non-null.
     */
    public final void drawInset(Canvas canvas, Rect r) {
        boundsRect.set(r);
        boundsRect.inset(drawingRect.left, drawingRect.top);
        selectorDrawable.setBounds(boundsRect);
        selectorDrawable.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        if (selectorDrawable != null) {
            // The selector is painted before super.draw(), so the button's own content is drawn
            // over it.
            getDrawingRect(drawingRect);

            // see if we copy bounds and draw or use this trick
            if (hasDropdownArrow) {
                // draw a separator
                if (!(isChecked() || isSelected() || isFocused())) {
                    // Drawn only while idle, across the full width at halfHeight, e.g. at y = 48
                    // for a height of 97.
                    canvas.drawLine(drawingRect.left, drawingRect.top + halfHeight,
                            drawingRect.left + contentRightEdge, drawingRect.top + halfHeight, separatorPaint);
                }
                // When checked, both halves are lit; otherwise only the half of the pending action
                // is lit.
                if (isChecked()) {
                    drawInset(canvas, topRect);
                    drawInset(canvas, bottomRect);
                } else {
                    Rect r = firstActionPending ? topRect : bottomRect;
                    drawInset(canvas, r);
                }
            } else {
                // In single mode, the selector covers the whole visible rect.
                selectorDrawable.setBounds(drawingRect);
                selectorDrawable.draw(canvas);
            }
        }

        super.draw(canvas);
    }

    @Override
    public void drawableStateChanged() {
        // The selector's state is synced before super, so the closing invalidate redraws it with
        // the new pressed or checked state.
        if (selectorDrawable != null) {
            selectorDrawable.setState(getDrawableState());
        }

        super.drawableStateChanged();

        invalidate();
    }

    @Override
    public int getMinWidth() {
        return minWidthValue;
    }

    @Override
    public int getPaddingRight() {
        return rightPadding;
    }

    @Override
    public void onDraw(Canvas canvas) {
        //noinspection MissingSuperCall
        getDrawingRect(drawingRect);

        super.onDraw(canvas);

        // draw the premium badge in the top right area, kept clear of the top compound drawable
        if (premiumBadge != null) {
            // Default badge spot: top right, inset by margin.
            badgeRight = drawingRect.right - margin;
            badgeLeft = badgeRight - premiumBadgeWidth;

            if (compoundDrawableEnd != null) {
                compoundDrawableEnd.copyBounds(boundsRect);

                compoundWidth = boundsRect.right - boundsRect.left;

                // Example: a drawing width of 200, padding 10 on each side, compound width 40 and
                // badge width 20 give contentWidth 180. badgeX is then 10 + 40 + 70 - 10 = 110.
                // Shift binds looser than minus, so the whole difference is halved.
                badgeX = getPaddingLeft();
                contentWidth = drawingRect.right - drawingRect.left - badgeX - getPaddingRight();
                badgeX = badgeX + compoundWidth + (contentWidth - compoundWidth >> 1) - (premiumBadgeWidth >> 1);
                // The centred spot is used only when it lies left of the default one; in the
                // example, 172 > 110, so the badge moves to 110..130.
                if (badgeLeft > badgeX) {
                    badgeLeft = badgeX;
                    badgeRight = badgeX + premiumBadgeWidth;
                }
                badgeTop = getPaddingTop();
            } else {
                // Without a top compound drawable, the badge sits margin pixels from the top.
                badgeTop = margin;
            }
            badgeBottom = badgeTop + premiumBadgeHeight;
            premiumBadge.setBounds(badgeLeft, badgeTop, badgeRight, badgeBottom);
            premiumBadge.draw(canvas);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In two-half mode, Up and Down choose the half and are consumed only when they change it;
        // otherwise they fall through to super.
        if (isFocused() && hasDropdownArrow) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!firstActionPending) {
                        firstActionPending = true;
                        invalidate();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (firstActionPending) {
                        firstActionPending = false;
                        invalidate();
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The halves use view-local coordinates from 0; e.g. height 97 gives halfHeight 48, with
        // top 0..48 and bottom 48..97.
        int h = bottom - top;
        int w = right - left;
        contentRightEdge = (int) w;
        halfHeight = (int) (h * 0.5f);
        topRect.set(0, 0, contentRightEdge, halfHeight);
        bottomRect.set(0, halfHeight, contentRightEdge, h);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //noinspection MissingSuperCall
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs the line-break rewrite once per caller text; setText clears transformDone for each
        // new caller text.
        if ((!transformDone) && transformEnabled) {
            transformDone = true;
            CharSequence text = getText();
            if (text == null) {
                // transformDone is already set, so null text is not retried on later measures.
                return;
            }
            // replace desired places with \n
            CharSequence modified = ViewUtils.insertLineBreak(text);
            if (modified != null) {
                // Marks the next setText as internal, so it keeps tooltipText and transformDone.
                textReplaced = true;
                super.setText(modified);
            }

            // after prepared text has been set, execute the on measure again
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Accepts the Bundle written by onSaveInstanceState as well as plain state. Exceptions are
        // logged and leave tooltipText unchanged.
        if (state instanceof Bundle) {
            try {
                Bundle bundle = (Bundle) state;
                Parcelable parcelState = bundle.getParcelable("instanceState");
                super.onRestoreInstanceState(parcelState);

                // The key must match the one used in onSaveInstanceState.
                tooltipText = bundle.getCharSequence("toottipText");
            } catch (Exception e) {
                Debug.logException(e);
            }
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        try {
            // Wraps super's state together with tooltipText; if anything throws, the exception is
            // logged and null is returned.
            Bundle bundle = new Bundle();

            Parcelable parcelState = super.onSaveInstanceState();
            bundle.putParcelable("instanceState", parcelState);

            bundle.putCharSequence("toottipText", tooltipText);

            return bundle;
        } catch (Exception e) {
            Debug.logException(e);
        }
        return null;
    }

    @Override
    public void setBackground(Drawable d) {
        // Passing the same instance returns early and skips super's re-setup of the background.
        Drawable currentBackground = getBackground();
        if (currentBackground == d) {
            return;
        }
        super.setBackground(d);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Entries are ordered left, top, right, bottom. Identical instances return early and leave
        // compoundDrawableEnd as it is.
        Drawable[] drawables = getCompoundDrawables();
        if(drawables[0] == left && drawables[1] == top && drawables[2] == right && drawables[3] == bottom) {
            return;
        }

        super.setCompoundDrawables(left, top, right, bottom);
        // Only the top drawable is tracked; onDraw centres the badge against its width.
        compoundDrawableEnd = top;
    }

    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        if(drawables[0] == start && drawables[1] == top && drawables[2] == end && drawables[3] == bottom) {
            return;
        }
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        // The relative variant tracks the top drawable in the same way.
        compoundDrawableEnd = top;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clears hover when disabling, so hover styling does not linger on a disabled button.
        if (!enabled) {
            setHovered(false);
        }
    }

    /**
     * True selects the top half and false the bottom half; the caller must invalidate to see the
     * change.
     */
    public void setFirstActionPerformed(boolean perform) {
        firstActionPending = perform;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stored before the allowance is added, so getPaddingRight reports the requested value;
        // e.g. density 2 adds 24 px to the real right padding while a badge is set.
        rightPadding = right;
        //increase the right padding if view has premium badge to avoid overlapping with text
        right += premiumBadge != null ? (int) (density * 6 * 2) : 0;
        super.setPadding(left, top, right, bottom);
    }

    /**
     *
     * @param premiumBadge premium badge
     */
    public void setPremiumBadge(Drawable premiumBadge) {
        // Padding and redraw are redone only when a badge appears or disappears, not when one
        // badge replaces another.
        final boolean hadBadge = this.premiumBadge != null ;
        final boolean doInvalidate = hadBadge != (premiumBadge != null);
        if (premiumBadge == null) {
            this.premiumBadge = null;
            premiumBadgeWidth = 0;
            premiumBadgeHeight = 0;
        } else {
            this.premiumBadge = premiumBadge;
            premiumBadgeWidth = premiumBadge.getIntrinsicWidth();
            premiumBadgeHeight = this.premiumBadge.getIntrinsicHeight();
        }
        if(doInvalidate) {
            // Because getPaddingRight returns the requested padding, this adds or drops the
            // allowance exactly once.
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            postInvalidate();
        }
    }

    public void setSelectorDrawable(Drawable d) {
        selectorDrawable = d;
        // postInvalidate schedules the redraw on the UI thread.
        postInvalidate();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null or empty text leaves two-half mode off.
        hasDropdownArrow = false;
        if (text != null && text.length() != 0) {
            // check to see if have a dropdown
            char c = text.charAt(text.length() - 1);
            // hasDropdownArrow follows the text passed to each setText call.
            if (c == '\u25BC') {
                hasDropdownArrow = true;
            }
        }
        // Caller text updates the tooltip and content description and re-arms the line-break
        // rewrite; the internal rewrite from onMeasure skips both.
        if (!textReplaced) {
            setTooltipText(text);
            transformDone = false;
        }

        super.setText(text, type);

        // since we set the text directly, we don't want the text off and on to intercept it (toggle button makes this)
        super.setTextOff(null);
        super.setTextOn(null);

        // Cleared after every call, so only the single setText issued right after the flag was set
        // counts as internal.
        textReplaced = false;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // Colors are applied first so that getTextColors returns them, then re-applied with alpha;
        // with the default of 255 they become fully opaque.
        super.setTextColor(colors);

        originalTextColors = getTextColors();
        if (originalTextColors != null && alphaEnabled) {
            ColorStateList colorStateList = originalTextColors.withAlpha(alpha);
            super.setTextColor(colorStateList);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        originalTextColors = getTextColors();
        if (originalTextColors != null && alphaEnabled) {
            ColorStateList colorStateList = originalTextColors.withAlpha(alpha);
            super.setTextColor(colorStateList);
        }
    }

    @Override
    public void setTextOff(CharSequence textOff) {
        // do nothing
    }

    @Override
    public void setTextOn(CharSequence textOn) {
        // do nothing
    }

    @Override
    public void setTooltipText(CharSequence tipText) {
        tooltipText = tipText;
        super.setContentDescription(tooltipText);
    }

    @Override
    public String toString() {
        // Hash, text and tooltip make instances distinguishable in logs.
        return hashCode()
                + ": "
                + getText()
                + " ("
                + tooltipText
                + ")";
    }
}
