package app.core.main.util.codec;

import android.util.Base64;

/** Base64 text to bytes and back (standard alphabet; line breaks and padding are accepted on input). */
public final class Base64Codec {

    private Base64Codec() {
    }

    /** @throws IllegalArgumentException when the text is not valid Base64 */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
