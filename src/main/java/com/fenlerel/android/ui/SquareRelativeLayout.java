/*
 * Sizes a RelativeLayout as a square by passing one measure spec for both dimensions to the normal
 * RelativeLayout measurement. The rule for picking that spec comes from a SideAttributes built
 * from the layout attributes. Only the two-argument constructor builds it, so a view made with
 * either other constructor measures as a plain RelativeLayout.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.share.picker.SideAttributes;

public class SquareRelativeLayout extends RelativeLayout
{
	/**
	 * Stays null unless built from an AttributeSet. Its side value picks the rule in onMeasure,
	 * and its width and height values carry the chosen specs into super.onMeasure.
	 */
	private SideAttributes sideSettings;

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		sideSettings = new SideAttributes(attrs);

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
			// The whole measure spec is copied, mode included, not just the size. For side 3 with
			// 400 by 300 available, the height spec is used for both and the layout measures 300
			// by 300.
			switch (sideSettings.side)
			{
				case 0: // height
					sideSettings.widthValue = sideSettings.heightValue = heightMeasureSpec;
					break;

				case 1: // width
					sideSettings.widthValue = sideSettings.heightValue = widthMeasureSpec;
					break;

				case 2:
				{
					int width = View.MeasureSpec.getSize(widthMeasureSpec);
					int height = View.MeasureSpec.getSize(heightMeasureSpec);
					// When the height is smaller, both specs stay as given and the result is not
					// square. Otherwise the width spec is used for both.
					if (height < width)
					{
						sideSettings.heightValue = heightMeasureSpec;
						sideSettings.widthValue = widthMeasureSpec;
					}
					else
					{
						sideSettings.heightValue = sideSettings.widthValue = widthMeasureSpec;
					}
				}
				break;

				case 3: // smaller side
				{
					int width = View.MeasureSpec.getSize(widthMeasureSpec);
					int height = View.MeasureSpec.getSize(heightMeasureSpec);
					if (height < width)
					{
						sideSettings.widthValue = sideSettings.heightValue = heightMeasureSpec;
					}
					else
					{
						sideSettings.heightValue = sideSettings.widthValue = widthMeasureSpec;
					}
				}
				break;
			}
			super.onMeasure(sideSettings.widthValue, sideSettings.heightValue);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
