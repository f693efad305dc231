/*
 * Reads the un-namespaced side_to_use XML attribute into side: "heigth" or "height" give 0,
 * "both_if_smaller_height" 2, "height_if_smaller_height" 3; a missing or unmatched value keeps the
 * default 1. heightValue and widthValue stay 0 here.
 */
package app.share.picker;

import android.util.AttributeSet;

public class SideAttributes {
    public int heightValue;
    public int side = 1;

    public static final String HEIGHT_ONLY = "heigth";
    public static final String BOTH_IF_SMALLER_HEIGHT = "both_if_smaller_height";
    public static final String HEIGHT_IF_SMALLER_HEIGHT = "height_if_smaller_height";

    public int widthValue;

    public SideAttributes(AttributeSet attrs) {
        String ss = null;
        if (attrs != null) {
            ss = attrs.getAttributeValue(null, "side_to_use");
        }
        if (ss != null) {
            if (ss.compareTo(HEIGHT_ONLY) == 0 || ss.compareTo("height") == 0) {
                side = 0;
            } else if (ss.compareTo(BOTH_IF_SMALLER_HEIGHT) == 0) {
                side = 2;
            } else if (ss.compareTo(HEIGHT_IF_SMALLER_HEIGHT) == 0) {
                side = 3;
            }
        }
    }
}
