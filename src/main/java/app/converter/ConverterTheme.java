/*
 * Static holder for a one-element array of theme attribute ids.
 */
package app.converter;

public final class ConverterTheme {
    public static final int[] themeAttrs = {2130970020};
}
