/*
 * Text view that rewrites its text to fit once it has a width. setText stores the raw text and
 * resets a flag. The next onMeasure with a positive width passes the text through
 * ViewUtils.insertLineBreak and, if twoLines is set, ellipsizes up to two lines to the available
 * width. It then sets the result and measures again, doing this once per setText.
 */
package com.fenlerel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import ui.textdrawable.DrawableTextView;
import app.share.picker.ViewUtils;
import app.errors.UiAttributes;

public class TwoLineTextView extends DrawableTextView
{
    /**
     * Read from the first entry of UiAttributes.ATTRS_TEXT, defaulting to false.
     */
    public boolean twoLines = false;

    public CharSequence text;
    public boolean needsEllipsize;

    public TwoLineTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, UiAttributes.ATTRS_TEXT);
        twoLines = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredWidth() > 0 && !needsEllipsize && text != null)
        {
            // The flag is set before calling super.setText. That call bypasses this class's
            // override, so text keeps the raw value and this block does not run again until the
            // next setText.
            needsEllipsize = true;
            CharSequence changed = ViewUtils.insertLineBreak(text);
            if (changed == null)
                changed = text;
            if (twoLines)
            {
                String lineSeparator = System.getProperty("line.separator");
                int newLineIndex = TextUtils.indexOf(changed, lineSeparator, 0);
                // Each line gets the measured width minus the compound paddings and the width of
                // one ellipsis. For example, 300 px measured, 20 px padding on each side and a 10
                // px ellipsis leave 250 px.
                int requiredTextWidth = (int) (getMeasuredWidth() - (getCompoundPaddingLeft()
                        + getCompoundPaddingRight() + getPaint().measureText("…")));
                if (newLineIndex == -1)
                {
                    changed = TextUtils.ellipsize(changed, getPaint(), requiredTextWidth, TextUtils.TruncateAt.END);
                } else
                {
                    // Only the first separator splits the text. line2 starts one character after
                    // the separator's start, so any later separators stay inside line2.
                    CharSequence line1 = changed.subSequence(0, newLineIndex);
                    CharSequence line2 = changed.subSequence(newLineIndex + 1, changed.length());
                    changed = TextUtils.concat(TextUtils.ellipsize(line1, getPaint(), requiredTextWidth, TextUtils.TruncateAt.END),
                            lineSeparator,
                            TextUtils.ellipsize(line2, getPaint(), requiredTextWidth, TextUtils.TruncateAt.END));
                }
            }
            super.setText(changed, BufferType.NORMAL);
            // Measures again because the replaced text may change the view's size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        this.text = text;
        needsEllipsize = false;
        super.setText(text, type);
    }
}
