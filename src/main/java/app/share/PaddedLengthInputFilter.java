package app.share;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.fenlerel.android.ui.Debug;

/**
 * Keeps the text close to a specified maximum length: input that goes more
 * than the given tolerance over it is cut, and input that stays more than
 * the tolerance under it is padded with the given character.
 */
public class PaddedLengthInputFilter implements InputFilter
{
    public final int maxLength;
    public final int groupSize;
    public final char padChar;

    public PaddedLengthInputFilter(int maxLength, int backPaddingGroupCount, char padChar)
    {
        Debug.check(maxLength >= 0 && backPaddingGroupCount >= 0);
        this.maxLength = maxLength;
        this.groupSize = backPaddingGroupCount;
        this.padChar = padChar;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // acceptable range: [-groupSize, groupSize]
        int amount = (maxLength - dest.length() + dend - dstart) - end + start;
        CharSequence result = null;
        // Example continued: keep source[0, 6 - 2 + 1 = 5), so the result length is 20, which is
        // maxLength + groupSize.
        if (amount < -groupSize) // too many characters given => they must be removed
            result = source.subSequence(start, end + amount + groupSize);
        else if (amount > groupSize) // too few characters given => add some
        {
            result = new SpannableStringBuilder(source);
            // Padding brings the length up to maxLength - groupSize. Example: dest 10, 2 inserted,
            // amount 7, 6 pads, total 18.
            int paddingNeeded = amount - groupSize;
            for (int i = 0; i < paddingNeeded; ++i)
                ((SpannableStringBuilder) result).append(padChar);
        }

        // null tells the framework to accept the edit unchanged.
        return result;
    }
}
