/*
 * Holds two constant tables of int ids as public static arrays, with no methods or behavior of
 * their own.
 */
package app.util;

public final class AttrIds {
    /**
     * Twenty-five ids in ascending order; final fixes only the array reference, so any code that
     * can reach this field can still change its elements.
     */
    public static final int[] attributeIds = {
            16842766,
            2130968678,
            2130968679,
            2130968699,
            2130969016,
            2130969032,
            2130969067,
            2130969068,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969079,
            2130969084,
            2130969085,
            2130969086,
            2130969208,
            2130969222,
            2130969462,
            2130969723,
            2130969746,
            2130969772,
            2130969775,
            2130969790,
            2130969996
    };

    /**
     * Eight ids, also in ascending order and open to element changes in the same way.
     */
    public static final int[] styleableIds = {
            2130969069,
            2130969070,
            2130969071,
            2130969072,
            2130969073,
            2130969078,
            2130969080,
            2130969081
    };
}
