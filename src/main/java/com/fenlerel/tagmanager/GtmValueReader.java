/*
 * Reads settings by key through getGtmString and parses the boolean and float values. It falls
 * back to the given default when a value is missing or cannot be parsed. Overriding getGtmString
 * changes the source for all three readers.
 */
package com.fenlerel.tagmanager;

public class GtmValueReader
{
	protected boolean getGtmBoolean (String key, boolean defaultValue)
	{
		String value = getGtmString (key, null);
		return TagManagerProxy.parseBoolean (value, defaultValue);
	}

	protected float getGtmFloat (String key, float defaultValue)
	{
		String value = getGtmString (key, null);
		return TagManagerProxy.parseFloat (value, defaultValue);
	}

	public String getGtmString (String key, String defaultValue)
	{
		return TagManagerProxy.getStringOrDefault (key, defaultValue);
	}
}
