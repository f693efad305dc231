/*
 * Checked exception that adds no fields or messages of its own.
 */
package com.fenlerel.office.util;

public class NoInternetException extends Exception
{
    private static final long serialVersionUID = 1L;
}
