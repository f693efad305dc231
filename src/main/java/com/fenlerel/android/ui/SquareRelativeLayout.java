package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout
{
	/**
	 * Only the two-argument constructor creates this. The other constructors measure as a plain
	 * RelativeLayout.
	 */
	private SideSettings sideSettings;

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		sideSettings = new SideSettings(attrs);

	}

	public SquareRelativeLayout(Context context)
	{
		super(context);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (sideSettings != null)
		{
			// Whole MeasureSpecs, mode included, are copied between sides.
			switch (sideSettings.sideToUse)
			{
				case 0: // height
					sideSettings.firstSize = sideSettings.secondSize = heightMeasureSpec;
					break;

				case 1: // width
					sideSettings.firstSize = sideSettings.secondSize = widthMeasureSpec;
					break;

				// Only when width is not the larger side is width used for both. Otherwise both
				// specs pass through unchanged.
				case 2:
				{
					int width = View.MeasureSpec.getSize(widthMeasureSpec);
					int height = View.MeasureSpec.getSize(heightMeasureSpec);
					if (height < width)
					{
						sideSettings.secondSize = heightMeasureSpec;
						sideSettings.firstSize = widthMeasureSpec;
					}
					else
					{
						sideSettings.secondSize = sideSettings.firstSize = widthMeasureSpec;
					}
				}
				break;

				// Example: 400 wide by 600 high measures with the 400 width spec on both sides.
				case 3: // smaller side
				{
					int width = View.MeasureSpec.getSize(widthMeasureSpec);
					int height = View.MeasureSpec.getSize(heightMeasureSpec);
					if (height < width)
					{
						sideSettings.firstSize = sideSettings.secondSize = heightMeasureSpec;
					}
					else
					{
						sideSettings.secondSize = sideSettings.firstSize = widthMeasureSpec;
					}
				}
				break;
			}
			super.onMeasure(sideSettings.firstSize, sideSettings.secondSize);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
