/*
 * Input filter that limits a field by a byte budget instead of a char count. It takes FileUtils2's
 * count for the existing text, minus the span being replaced, and then admits incoming chars until
 * the next one would go past what is left.
 */
package app.files;

import android.text.InputFilter;
import android.text.Spanned;



public class MaxLengthFilter implements InputFilter {

    private final int maxLength;

    
    public MaxLengthFilter(int max) {
        this.maxLength = max;
    }

    public CharSequence filter(CharSequence source, int start, int end,
        Spanned dest, int dstart, int dend)
    {
        ByteCountHolder total =  new ByteCountHolder();
        ByteCountHolder replaced = new ByteCountHolder();

        // The count for the replaced range is subtracted next, because those chars are about to be
        // overwritten.
        FileUtils2.checkFileName(dest, true, total);

        FileUtils2.checkFileName(dest.subSequence(dstart, dend), true, replaced);

        total.count -= replaced.count;

        // remaining byte budget
        total.count = maxLength - total.count;

        if(total.count <= 0) {
            return "";//empty string
        }
        // Example: with a budget of 4 and chars counted 1, 1 and 3, the first two leave 2, the
        // third fails, k steps back to start+1 and source[start, start+2) is returned.
        int surrogate = 0;
        for(int k = start; k < end; ++k) {

            int current = source.charAt(k);
            int byteCount = -1;
            if(Character.isHighSurrogate((char)current)) {
                surrogate = current;
                current = -1;
            }
            else if(Character.isLowSurrogate((char)current))
            {
                if(surrogate != 0)
                {
                    current = Character.toCodePoint((char)surrogate, (char)current);
                }
            }
            byteCount = FileUtils2.utf8Length(current);

            // A char is accepted only while its bytes fit in the remaining budget:
            // budget 2 rejects a 3-byte char.
            if(byteCount <= total.count) {
                total.count -= byteCount;
                continue;
            }

            // do not cut a surrogate pair in half
            for(k--; k >= start; --k) {
                if(Character.isHighSurrogate(source.charAt(k)) == false)
                    break;
            }

            return source.subSequence(start, k + 1);
        }

        // Null tells InputFilter to accept the source unchanged, since it all fit.
        return null;
    }

}
