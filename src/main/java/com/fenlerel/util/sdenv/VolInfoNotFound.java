/*
 * Checked exception carrying no message or fields of its own.
 */
package com.fenlerel.util.sdenv;

public class VolInfoNotFound extends Exception
{
}
