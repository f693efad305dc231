/*
 * Declares an empty class marked deprecated, with no fields or methods.
 */
package app.legacy;

@Deprecated
public class DeprecatedPlaceholder {
}
