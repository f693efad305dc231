/*
 * Holds two public int arrays, both empty as declared here.
 */
package app.constants;

public final class Tables {
    public static final int[] primaryIds = {};
    public static final int[] secondaryIds = {};
}
