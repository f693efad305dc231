/*
 * Abstract FrameLayout that hosts a native ad, with subclasses supplying the child view ids. On
 * Lollipop and later it clips itself to a rounded outline. After each size change it posts a
 * NativeAdLayoutUpdater, which moves the button and headline and chooses how many body lines to
 * show.
 */
package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

public abstract class NativeAdLayout extends FrameLayout
{
	public NativeAdLayout(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			NativeAdOutlineProvider outline = new NativeAdOutlineProvider(this);
			setOutlineProvider(outline);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted instead of run inline, so the updater's layout-param changes and requestLayout
		// call happen after the current layout pass.
		Runnable layoutUpdater = new NativeAdLayoutUpdater(this);
		post(layoutUpdater);
	}

	public int getNativeAdViewId()
	{
		return R.id.native_ad_layout;
	}

	public abstract int getIconId();

	public abstract int getTextHeadlineId();

	public abstract int getButtonId();

	public abstract int getTextBodyId();

	/**
	 * Looks up the body TextView by the subclass id on each call; the id must resolve to a
	 * TextView inside this layout, or the cast or the call fails.
	 */
	public void setTextBodyNumLines(int text_body_num_lines)
	{
		TextView textBody = findViewById(getTextBodyId());
		// Skips setMaxLines when the value is unchanged, which avoids an extra relayout on every
		// size change.
		if (textBody.getMaxLines() != text_body_num_lines)
		{
			textBody.setMaxLines(text_body_num_lines);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Takes the fixed native_ad_layout id, not a subclass id, and writes its height from a
		// dimension that can resolve differently in the new configuration.
		View adView = findViewById(getNativeAdViewId());
		ViewGroup.LayoutParams lp = adView.getLayoutParams();
		lp.height = getResources().getDimensionPixelSize(R.dimen.native_ad_dialog_type_height_wo_padding);
	}
}
