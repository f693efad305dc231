/*
 * Toggle button that shows no text of its own: text set on it becomes its tooltip and content
 * description, and the on and off labels are ignored. The tooltip opens in a popup below the
 * button on a long click or hover. It closes when hover ends or a touch is lifted or cancelled.
 * setupTooltip runs from every constructor; it clears the visible text, reads the screen density
 * that sizes the popup, and mutes accessibility events while no tooltip text is set. A button
 * without tooltip text disables itself on its first touch event.
 */
package com.fenlerel.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ToggleButtonWithTooltip extends ToggleButton
{
	/**
	 * Null until setText is called. While null, no tooltip is shown and a touch disables the
	 * button.
	 */
	CharSequence tooltipText;
	PopupWindow tooltipWindow;
	private float density;

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Override the ToggleButton methods so that the on/off texts are ignored.
	@Override
	public void setTextOn(CharSequence textOn)
	{
	}

	@Override
	public void setTextOff(CharSequence textOff)
	{
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// The text is kept as the tooltip and the content description
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// Nothing is passed to super.setText here, so the button never displays this text.
		this.tooltipText = text;
		super.setContentDescription(text);
	}

	public ToggleButtonWithTooltip(Context context)
	{
		super(context);
		setupTooltip(context);
	}

	public ToggleButtonWithTooltip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupTooltip(context);
	}

	public ToggleButtonWithTooltip(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setupTooltip(context);
	}


	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupTooltip(Context context)
	{
		this.setLongClickable(true);

		// These calls go to super so the overridden no-op and text-storing methods are bypassed.
		// The visible labels are really cleared and tooltipText is left as it is.
		super.setTextOn(null);
		super.setTextOff(null);
		super.setText(new SpannableString(""), BufferType.SPANNABLE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		//Accessibility events are only sent when a tooltip text is set
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			this.setAccessibilityDelegate(new AccessibilityDelegate()
				{
					public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
					{
						if (tooltipText != null)
							super.onInitializeAccessibilityEvent(host, event);
					}

					public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event)
					{
						if (tooltipText != null)
							super.onPopulateAccessibilityEvent(host, event);
					}
				});
		}

		// Scales the popup's padding and offset. With density 2, the padding is 8 pixels and the
		// popup sits 32 pixels below the button.
		this.density = displayMetrics.density;
	}

	private void showTooltip()
	{
		if (tooltipText != null)
		{
			try
			{
				// The popup is built once and reused. Its text is set again on every show, so
				// later setText calls take effect.
				if (tooltipWindow == null)
				{
					TextView tv = new TextView(getContext());
					tv.setBackgroundColor(0xff000000);
					tv.setText(tooltipText);
					int padding = (int) (4 * density);
					tv.setPadding(padding, padding, padding, padding);

					if (tv.getLayoutParams() == null)
						tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					tooltipWindow = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				}

				((TextView) tooltipWindow.getContentView()).setText(tooltipText);
				tooltipWindow.showAsDropDown(this, 0, (int) (16 * density));
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	private void hideTooltip()
	{
		if (tooltipWindow != null)
			tooltipWindow.dismiss();
	}

	@Override
	public boolean performLongClick()
	{
		// super.performLongClick is not called, so the long click goes only to the tooltip. It is
		// reported as handled unless showing the tooltip throws.
		try
		{
			showTooltip();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void onHoverChanged(boolean hovered)
	{
		if (hovered)
			showTooltip();
		else
			hideTooltip();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//Without a tooltip text the button is disabled
		if (tooltipText == null)
		{
			setFocusable(false);
			setEnabled(false);
			setFocusableInTouchMode(false);
			setClickable(false);
		}
		else
		{
			// Lifting or cancelling the touch hides a tooltip that a long press opened.
			int action = event.getAction();
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
				hideTooltip();

			return super.onTouchEvent(event);
		}

		return true;
	}
}
