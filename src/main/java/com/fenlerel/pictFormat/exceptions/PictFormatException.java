/*
 * Unchecked exception type serving as the base for picture format errors.
 */
package com.fenlerel.pictFormat.exceptions;

public class PictFormatException extends RuntimeException{
    private static final long serialVersionUID = 7528523510446963869L;
}
