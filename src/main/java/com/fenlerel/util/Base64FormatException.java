/*
 * Checked exception with no members beyond a fixed serialization version identifier.
 */
package com.fenlerel.util;

public class Base64FormatException extends Exception {
    private static final long serialVersionUID = -7570393619792769304L;
}
