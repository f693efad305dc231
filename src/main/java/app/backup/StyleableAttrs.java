/*
 * Holds seven public static final int arrays of fixed values, with four, six, twenty-five, one,
 * one, four and three elements. Final fixes only the array references; any code that reaches them
 * can still overwrite their elements.
 */
package app.backup;

public final class StyleableAttrs {
    public static final int[] styleableA = {2130968659, 2130968660, 2130968937, 2130968989};
    public static final int[] styleableB = {2130968650, 2130969390, 2130969391, 2130969467, 2130969468, 2130969819};
    public static final int[] styleableC = {16842766, 2130968678, 2130968679, 2130968699, 2130969016, 2130969032, 2130969067,
            2130969068, 2130969074, 2130969075, 2130969076, 2130969077, 2130969079, 2130969084, 2130969085, 2130969086,
            2130969208, 2130969222, 2130969462, 2130969723, 2130969746, 2130969772, 2130969775, 2130969790, 2130969996};
    public static final int[] styleableD = {2130968639};
    public static final int[] styleableE = {2130969553};
    public static final int[] styleableF = {2130968708, 2130968750, 2130969141, 2130969627};
    public static final int[] styleableG = {2130969096, 2130969097, 2130969098};
}
