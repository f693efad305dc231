/*
 * Builds an ordered, URL-encoded query string from named parameters. addParameter fills a map from
 * names to value lists that keeps first-insertion order, and toString turns it into name=value
 * pairs joined with "&". equals and hashCode both work on that encoded text, so two instances
 * match exactly when they encode to the same string.
 */
package com.fenlerel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class UrlEncodedQueryString {

    /**
     * Both separator characters as one string, "&;"; toString itself only ever joins with the
     * ampersand.
     */
    public static final String SEPARATORS = "" + UrlEncodedQueryString.Separator.AMPERSAND + UrlEncodedQueryString.Separator.SEMICOLON;

    public final Map<String, List<String>> parameters = new LinkedHashMap<>();

    public final void addParameter(String name, String value, boolean isMulti) {
        Objects.requireNonNull(name, "name");
        // Multi mode appends to an existing list, even a null value. Otherwise a null value
        // removes the name, and a non-null value replaces all earlier values.
        if (isMulti) {
            List<String> existingValues = this.parameters.get(name);
            if (existingValues != null) {
                existingValues.add(value);
                return;
            }
        } else if (value == null) {
            this.parameters.remove(name);
            return;
        }

        List<String> newValues = new ArrayList<>();
        newValues.add(value);
        // Replacing an existing key keeps its original position in the LinkedHashMap.
        this.parameters.put(name, newValues);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UrlEncodedQueryString)) {
            return false;
        }
        // Order matters here: a=1&b=2 and b=2&a=1 are not equal.
        return this.toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Separator usedSep = Separator.AMPERSAND;

        Set<String> keys = this.parameters.keySet();
        for (String key : keys) {
            List<String> values = this.parameters.get(key);
            for (String value : values) {
                if (sb.length() != 0) {
                    sb.append(usedSep);
                }
                try {
                    sb.append(URLEncoder.encode(key, "UTF-8"));
                    // A null value emits the bare name, so the values "1" and null for a give
                    // "a=1&a".
                    if (value != null) {
                        sb.append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException ex) {
                    // UTF-8 is always available on the JVM, so this wrapper is not expected to be
                    // reached.
                    throw new RuntimeException(ex);
                }
            }
        }

        return sb.toString();
    }

    public static enum Separator {

        /**
         * "&"
         */
        AMPERSAND {
            @Override
            public String toString() {
                return "&";
            }

        },
        /**
         * ";"
         */
        SEMICOLON {
            @Override
            public String toString() {
                return ";";
            }
        },;
    }
}
