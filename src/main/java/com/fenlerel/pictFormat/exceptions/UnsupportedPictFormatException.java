/*
 * Unchecked picture format error that adds nothing to its parent type.
 */
package com.fenlerel.pictFormat.exceptions;

public class UnsupportedPictFormatException extends PictFormatException {

}
