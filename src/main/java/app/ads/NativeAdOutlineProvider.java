/*
 * Outline provider that rounds a native ad's corners: on each outline request it turns on clipping
 * and sets a rounded rect over the view's drawing rect, using the corner radius from the
 * white_rectangle_round_corners dimension.
 */
package app.ads;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.fenlerel.filemano.R;

public class NativeAdOutlineProvider extends ViewOutlineProvider
{
	public final NativeAdLayout adView;

	public NativeAdOutlineProvider(NativeAdLayout adView)
	{
		this.adView = adView;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void getOutline(View view, Outline outline)
	{
		view.setClipToOutline(true);
		float radius = adView.getResources().getDimension(R.dimen.white_rectangle_round_corners);
		Rect frame = new Rect();
		// getDrawingRect is offset by the view's scroll position, so the rounded outline follows
		// the visible area.
		view.getDrawingRect(frame);
		outline.setRoundRect(frame, radius);
	}
}
