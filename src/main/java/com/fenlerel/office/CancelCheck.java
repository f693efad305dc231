/*
 * A single method that running work can call to ask whether it has been cancelled.
 */
package com.fenlerel.office;

public interface CancelCheck
{
	boolean isCancelled();
}
