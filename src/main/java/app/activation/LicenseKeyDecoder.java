/*
 * Holds two helpers. computeHash reduces a string to a 12-bit value with a shift-add-xor mix kept
 * within 32 bits. decodeLicenseFields feeds the four key words of a KeyBuffer through twelve
 * chained byte stages built with AppHelpers.sumFour, then unpacks the last four stages into five
 * LongHolder outputs.
 */
package app.activation;

import app.core.LongHolder;
import app.helpers.AppHelpers;

public class LicenseKeyDecoder
{
    public static class KeyBuffer
    {
        public short keyWords[] = new short[4];
    }

    static public short computeHash(String s)
    {
        if (s == null)
            return 0;

        long hash = 0;
        for (int i = 0; i < s.length(); i++)
        {
            hash += s.charAt(i);
            // Masking after each step keeps the long within unsigned 32 bits, so >> on the
            // non-negative value acts as a logical shift.
            hash &= 0xffffffffL;
            hash += ((hash << 10) & 0xffffffffL);
            hash &= 0xffffffffL;
            hash ^= (hash >> 6);
        }
        hash += ((hash << 3) & 0xffffffffL);
        hash &= 0xffffffffL;
        hash ^= (hash >> 11);
        hash += ((hash << 15) & 0xffffffffL);
        hash &= 0xffffffffL;
        // Leaves 0..4095, which fits a short without going negative.
        hash &= 0xfffL;
        return (short)hash;
    }

    static public boolean decodeLicenseFields(KeyBuffer buffer, LongHolder v1, LongHolder v2, LongHolder v3, LongHolder v4, LongHolder v5)
    {
        int b[] = new int[16];

        // The short words sign-extend to int, so a negative word brings high one bits into the
        // shifts.
        int c1 = buffer.keyWords[0];
        int c2 = buffer.keyWords[1];
        int c3 = buffer.keyWords[2];
        int c4 = buffer.keyWords[3];

        // Each stage reads earlier stages, so the order is fixed; & 0xff keeps every stage within
        // 0..255.
        b[0] = AppHelpers.sumFour(c4 ^ (c3 >> 2), c3, c1, c2) & 0xff;
        b[1] = AppHelpers.sumFour(c3 ^ (c2 >> 4), c2, b[0], c1) & 0xff;
        b[2] = AppHelpers.sumFour(c2 ^ (c1 << 3), c1, b[0], b[1]) & 0xff;
        b[3] = AppHelpers.sumFour(c1 ^ (b[1] >> 1), b[1], b[0], b[2]) & 0xff;
        b[4] = AppHelpers.sumFour(b[0] ^ (b[1] >> 3), b[1], b[3], b[2]) & 0xff;
        b[5] = AppHelpers.sumFour(b[1] ^ (b[2] >> 2), b[2], b[4], b[3]) & 0xff;
        b[6] = AppHelpers.sumFour(b[2] ^ (b[3] << 4), b[3], b[4], b[5]) & 0xff;
        b[7] = AppHelpers.sumFour(b[3] ^ (b[5] >> 1), b[5], b[4], b[6]) & 0xff;
        b[8] = AppHelpers.sumFour(b[4] ^ (b[5] >> 2), b[5], b[7], b[6]) & 0xff;
        b[9] = AppHelpers.sumFour(b[5] ^ (b[6] >> 3), b[6], b[8], b[7]) & 0xff;
        b[10] = AppHelpers.sumFour(b[6] ^ (b[7] << 2), b[7], b[8], b[9]) & 0xff;
        b[11] = AppHelpers.sumFour(b[7] ^ (b[9] >> 3), b[9], b[8], b[10]) & 0xff;

        c1 = (short)(b[11] & 0xff);
        c2 = (short)b[10];
        c3 = (short)b[9];
        c4 = (short)b[8];

        v1.value = c1;
        // With b[9]=0x3A and b[8]=0x05: v4 = 3 and v5 = 0xA05 = 2565, the low nibble of b[9] above
        // b[8]. v2 takes bits 4-6 of b[10] and v3 its low nibble.
        v2.value = (c2 >> 4) & 0x07;
        v3.value = (c2 >> 0) & 0x0f;
        v4.value = (c3 >> 4) & 0x0f;
        v5.value = c4 | ((c3 & 0x0f) << 8);
        // Always returns true, so callers get no failure signal from it.
        return true;
    }
}
