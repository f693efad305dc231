/*
 * Holds a fixed array of four int identifiers as a shared constant.
 */
package app.drm;

public final class AttrIds {
    public static final int[] attrIds = {
            2130969211,
            2130969783,
            2130969789,
            2130969794
    };
}
