/*
 * Holds three fixed int arrays of attribute identifiers, with eight, four and one entries. The
 * references are final, but Java still lets any caller overwrite the array elements.
 */
package app.errors;

public final class UiAttributes {
    public final static int[] ATTRS_VIEW = new int[]{
            16842994,
            2130968732,
            2130968734,
            2130969397,
            2130969398,
            2130969589,
            2130969795,
            2130969797
    };

    public final static int[] ATTRS_ITEM = new int[]{
            2130968994,
            2130968996,
            2130968997,
            2130969002
    };

    public final static int[] ATTRS_TEXT = new int[]{
            2130969992
    };
}
