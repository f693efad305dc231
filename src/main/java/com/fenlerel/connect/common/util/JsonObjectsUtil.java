/*
 * Re-indents text with four spaces when it begins and ends with braces or brackets and returns
 * anything else unchanged. Malformed JSON between them throws JSONException.
 */
package com.fenlerel.connect.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectsUtil {
    public static String prettify(String text) throws JSONException {
        if (text.startsWith("{") && text.endsWith("}")) {
            return new JSONObject(text).toString(4);
        } else if (text.startsWith("[") && text.endsWith("]")) {
            return new JSONArray(text).toString(4);
        } else {
            return text;
        }
    }
}
