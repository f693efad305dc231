package app.tags;

import android.text.TextUtils;

/**
 * Indirection level between code and the Tag Manager API
 */
public class GtmValueReader {
    /**
     * Get a string value associated with key.
     *
     * @param key          The key for the container entry to get.
     * @param defaultValue default value to return if there is no value for the key
     * @return The string associated with the key.
     */
    public String getGtmString(final String key, final String defaultValue) {
        return TagManager.getStringWithFallback(key, defaultValue);
    }

    /**
     * Get an int value associated with key.
     *
     * @param key          The key for the container entry to get.
     * @param defaultValue default value to return if there is no value for the key
     * @return The int associated with the key, or the default value.
     */
    public int getGtmInt(final String key, final int defaultValue) {
        // A null default lets parseInt see an absent value and return defaultValue. Parse failures
        // also return defaultValue.
        return TagManager.parseInt(getGtmString(key, null), defaultValue);
    }

    /**
     * Get a boolean value associated with key. Must correctly parse only "true" or "false". Else return default.
     *
     * @param key          The key for the container entry to get.
     * @param defaultValue default value to return if there is no value for the key
     * @return The boolean associated with the key, or the default value.
     */
    public boolean getGtmBoolean(final String key, final boolean defaultValue) {
        // Matching is case-insensitive, so "TRUE" also parses. Anything else, including null,
        // gives defaultValue.
        return TagManager.parseBoolean(getGtmString(key, null), defaultValue);
    }

    /**
     * Get a float value associated with key.
     *
     * @param key          The key for the container entry to get.
     * @param defaultValue default value to return if there is no value for the key
     * @return The float associated with the key, or the default value.
     */
    public float getGtmFloat(final String key, final float defaultValue) {
        final String v = getGtmString(key, null);
        // Null and "" both count as missing.
        if (TextUtils.isEmpty(v)) {
            return defaultValue;
        }
        try {
            // Float.valueOf also accepts forms such as "1e3" or "NaN".
            return Float.valueOf(v);
        } catch (final NumberFormatException e) {
            // Ignored
        }
        return defaultValue;
    }
}
