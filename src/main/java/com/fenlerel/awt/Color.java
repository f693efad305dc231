/*
 * Holds a color as one packed ARGB int built with android.graphics.Color.argb, plus a few shared
 * constants. equals and hashCode compare only that int. toString prints six hex digits of red,
 * green and blue and drops alpha.
 */
package com.fenlerel.awt;

import java.io.Serializable;

public class Color implements Serializable {
	private static final long serialVersionUID = -2090863604622301719L;
	static {
		android.graphics.Color.argb(255, 0, 0, 0);
	}
	public final static Color WHITE     = new Color(255, 255, 255);
	static {
		android.graphics.Color.argb(255, 0, 0, 255);
		android.graphics.Color.argb(255, 255, 0, 0);
		android.graphics.Color.argb(255, 136, 136, 136);
	}
	public final static Color LIGHT_GRAY = new Color(204, 204, 204); // #cccccc
	static {
		android.graphics.Color.argb(255, 68, 68, 68);
	}
	public final static Color TRANSPARENT = new Color(0, 0, 0, 0);
		
	private int _argb;
	
	/**
	 * Creates a new instance of <code>Color</code> and assigns its RGB values.
	 */
	public Color(int r, int g, int b) {
		// Alpha is fixed at 255, so this constructor always gives an opaque color.
		_argb = android.graphics.Color.argb(255, r, g, b);
	}
	
	public Color(int r, int g, int b, int a) {
		_argb = android.graphics.Color.argb(a, r, g, b);
	}

	/**
	 * Gets the ARGB integer representation of this color.
	 */
	public int getArgb() {
		return _argb;
	}

	@Override
	public boolean equals(Object other) {
		return other != null &&
			other instanceof Color && 
				_argb == ((Color)other)._argb;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		return _argb + prime;
	}
	
	@Override
	public String toString() {
		// The mask drops alpha, so WHITE prints FFFFFF and TRANSPARENT prints 000000, the same as
		// opaque black.
		return String.format("%06X", 0xFFFFFF & _argb);
	}
}
