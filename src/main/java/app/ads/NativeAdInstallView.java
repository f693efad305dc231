/*
 * Native ad layout for install-style ads: it returns the ids of its icon, headline, button and
 * body views from the ad_install resources, and the NativeAdLayout base class and
 * NativeAdLayoutUpdater use those ids to find and rearrange the children.
 */
package app.ads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

public class NativeAdInstallView extends NativeAdLayout
{
	public NativeAdInstallView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public int getIconId()
	{
		return R.id.ad_install_image_icon;
	}

	@Override
	public int getTextHeadlineId()
	{
		return R.id.ad_install_text_headline;
	}

	@Override
	public int getButtonId()
	{
		return R.id.ad_install_button;
	}

	@Override
	public int getTextBodyId()
	{
		return R.id.ad_install_text_body;
	}
}
