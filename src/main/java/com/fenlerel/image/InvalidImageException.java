/*
 * A checked exception with no fields of its own beyond its serial version.
 */
package com.fenlerel.image;

public class InvalidImageException extends Exception
{
	private static final long serialVersionUID = 1L;

}
