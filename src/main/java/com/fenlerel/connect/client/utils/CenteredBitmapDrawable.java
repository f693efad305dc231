/*
 * Draws a bitmap scaled to cover its bounds with the aspect ratio kept and the image centred,
 * painted with partial alpha over a black fill. Reporting no intrinsic size lets it take whatever
 * bounds it is given.
 */
package com.fenlerel.connect.client.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public final class CenteredBitmapDrawable extends BitmapDrawable
{
	public CenteredBitmapDrawable(Bitmap b)
	{
		super(b);
	}

	@Override
	public void draw(Canvas canvas)
	{
		Bitmap bitmap = getBitmap();

		float width = getBounds().width();
		float height = getBounds().height();
		// A wider bitmap keeps the bounds height and widens; otherwise it keeps the width and
		// grows in height. For example, bounds 200x100 and bitmap 400x100 give 4 > 2, so width
		// becomes 400 and dst spans x -100 to 300, past the bounds.
		if((float) bitmap.getWidth()/bitmap.getHeight() > width/height)
		{
			width = bitmap.getWidth() * height / bitmap.getHeight();
		}
		else
		{
			height = bitmap.getHeight() * width / bitmap.getWidth();
		}

		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dst = new RectF(getBounds().centerX() - width / 2, getBounds().centerY() - height / 2, getBounds().centerX() + width / 2, getBounds().centerY() + height / 2);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setAlpha(143);

		// Fills the canvas's whole current clip, not only the bounds, before the image is drawn.
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(getBitmap(), src, dst, paint);
	}

	@Override
	public int getIntrinsicHeight()
	{
		return -1;
	}

	@Override
	public int getIntrinsicWidth()
	{
		return -1;
	}
}
