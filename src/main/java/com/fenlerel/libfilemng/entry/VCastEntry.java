/*
 * Special entry with a Drawable icon and no URI or description, whose icon is never made white.
 */
package com.fenlerel.libfilemng.entry;

import android.graphics.drawable.Drawable;

public class VCastEntry extends  SpecialEntry
{
	public VCastEntry(String name, Drawable icon)
	{
		super(name, icon, null, null);
	}

	@Override
	public boolean shouldMakeIconWhite()
	{
		return false;
	}
}
