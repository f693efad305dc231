/*
 * Static helpers for transport code: log tags, character interleaving, little-endian byte packing
 * and a bounded loop that re-issues a request while each response names a redirect URL.
 */
package app.util;

import android.util.Log;

import app.helpers.AppHelpers;

import java.net.URL;

public final class TransportUtils {
    public static void logFormatted(String tag, String format, Object arg) {
        tag(tag);
        String.format(format, arg);
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag(tag), message, e);
    }

    /**
     * Builds the tag by passing the "TransportRuntime." prefix and the name to
     * AppHelpers.concatStrings.
     */
    public static String tag(String name) {
        return AppHelpers.concatStrings("TransportRuntime.", name);
    }

    public static String interleave(String first, String second) {

        // first must have the same length as second or be exactly one longer; "ace" and "bd" give
        // "abcde".
        int count = first.length() - second.length();
        if (count < 0 || count > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        StringBuilder sb = new StringBuilder(first.length() + second.length());

        for (int i = 0; i < first.length(); i++) {
            sb.append(first.charAt(i));

            // When second is one shorter, the last character of first is appended alone.
            if (second.length() > i) {
                sb.append(second.charAt(i));
            }
        }

        return sb.toString();
    }

    /**
     * Little-endian, so bytes[offset] is the lowest byte; 01 00 00 80 gives 0x80000001, which is
     * negative. Needs offset + 3 inside the array.
     */
    public static final int readInt(byte[] bytes, int offset) {
        int ch4 = (int) bytes[offset + 3] & 0xff;
        int ch3 = (int) bytes[offset + 2] & 0xff;
        int ch2 = (int) bytes[offset + 1] & 0xff;
        int ch1 = (int) bytes[offset] & 0xff;

        return ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
    }

    /**
     * Reads the same four bytes, but long shifts do not sign-extend, so FF FF FF FF gives
     * 4294967295, not -1.
     */
    public static final long readLong(byte[] bytes, int offset) {
        long ch4 = (long) bytes[offset + 3] & 0xff;
        long ch3 = (long) bytes[offset + 2] & 0xff;
        long ch2 = (long) bytes[offset + 1] & 0xff;
        long ch1 = (long) bytes[offset] & 0xff;

        return ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
    }

    public static final short readShort(byte[] bytes, int offset) {
        int ch2 = bytes[offset + 1] & 0xff;
        int ch1 = bytes[offset] & 0xff;

        // The short cast wraps, so bytes 00 80 give -32768.
        return (short) ((ch2 << 8) + ch1);
    }

    /**
     * Writes an integer to a byte buffer as a sequence of 4 bytes (little endian).
     * @param b A byte buffer.
     * @param offset The offset in the byte buffer to begin writing at.
     * @param v An integer to be written in 4 bytes.
     */
    public static final void writeInt(byte[] b, int offset, int v) {
        b[offset + 3] = (byte) (v >>> 24);
        b[offset + 2] = (byte) (v >>> 16);
        b[offset + 1] = (byte) (v >>> 8);
        b[offset] = (byte) (v);
    }

    public static final void writeShort(byte[] b, int offset, short v) {
        // v is sign-extended to int before the shift, but the byte cast keeps only the low eight
        // bits, so the high byte is still correct.
        b[offset + 1] = (byte) (v >>> 8);
        b[offset + 0] = (byte) (v);
    }

    /**
     * Accepts ASCII digits only.
     */
    public static boolean isDigit(char c) { return c >= '0' && c <= '9'; }

    public static <TInput, TResult, TException extends Throwable> TResult followRedirects(
            int maxRedirects,
            TInput input,
            e.i.b.b.h.b<TInput, TResult, TException> transformFn,
            e.i.b.b.i.s.a<TInput, TResult> convertFn
            ) throws TException {

        // A limit below one makes exactly one call, with no redirect handling.
        if (maxRedirects < 1) {
            return transformFn.a(input);
        } else {
            TInput redirectInput = input;
            TResult result;

            do {
                TResult transformResult = transformFn.a(redirectInput);

                // These casts assume the generic types are these request and response classes; any
                // other type throws ClassCastException.
                e.i.b.b.h.d_2.a request2 = (e.i.b.b.h.d_2.a) redirectInput;
                e.i.b.b.h.d_2.b response2 = (e.i.b.b.h.d_2.b) transformResult;

                URL newUrl = response2.b;
                if (newUrl != null) {
                    logFormatted("CctTransportBackend", "Following redirect to: %s", newUrl);
                }
                // Construct request for redirect.
                redirectInput = (TInput) (newUrl != null ?
                        new e.i.b.b.h.d_2.a(newUrl, request2.b, request2.c)
                        : null);

                // The last response is returned even if it still names a redirect. With
                // maxRedirects = 2, the first call redirects, the count drops to 1 and the loop
                // goes on; a second redirect drops it to 0 and stops. This gives at most
                // maxRedirects calls in total.
                result = transformResult;
            }
            while (redirectInput != null && (--maxRedirects >= 1));
            return result;
        }
    }
}
