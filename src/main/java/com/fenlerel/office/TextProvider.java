/*
 * Supplies strings and titles by integer id, plus the application name.
 */
package com.fenlerel.office;

public interface TextProvider 
{
	String getStringAt(int id);
	String getTitleAt(int id);
	String getAppName();
}
