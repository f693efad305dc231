package app.core.main.util.codec;

import android.util.Base64;

import com.fenlerel.office.exceptions.Base64DecoderException;

/** Base64 text to bytes and back (standard alphabet; line breaks and padding are accepted on input). */
public final class Base64Codec {

    private Base64Codec() {
    }

    /** @throws Base64DecoderException when the text is not valid Base64 */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e);
        }
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The text's UTF-8 bytes in the URL- and file-name-safe alphabet ('-' and '_' for '+' and '/'),
     * as cache file names and URI path segments need; wrap breaks the result into lines of 76.
     */
    public static String encode(String text, boolean wrap) {
        int flags = Base64.URL_SAFE | (wrap ? 0 : Base64.NO_WRAP);
        return Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), flags);
    }
}
