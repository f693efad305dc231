/*
 * Resolves a theme attribute to the resource id it refers to.
 */
package com.fenlerel.connect.client.utils;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils
{
	public static int resolveResourceId(Context context, int attr)
	{
		final TypedValue typedValue = new TypedValue();
		// true follows references; an unresolved attribute leaves resourceId at 0.
		context.getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.resourceId;
	}

	public static int getResourceId(Context context, int attr)
	{
		return resolveResourceId(context, attr);
	}
}
