/*
 * Builds a promotion provider by calling a static createInstance factory on the GoPremiumPromotion
 * class through reflection, passing null preferences and the screen flag. If the lookup, the call
 * or the cast fails, it falls back to a plain instance of this class, whose start just runs the
 * first task.
 */
package e.k.x0.notification;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fenlerel.debug.DebugFlags;

import app.about.utils.ActivityUtils;
import app.tags.GtmValueReader;
import app.anon.TaskRunner;

import java.lang.reflect.Method;

public class GoPremiumPromotionProvider extends GtmValueReader implements TaskRunner {

	public static final String TAG = "GoPremiumPromotion";

	@Nullable
	public static GoPremiumPromotionProvider getInstance(boolean isScreenPromotion) {
		GoPremiumPromotionProvider goPremiumPromotionProvider;
		try {
			Class<?> companionClass = Class.forName("com.fenlerel.office.monetization.GoPremiumPromotion");
			Method getInstanceMethod = companionClass.getMethod("createInstance", SharedPreferences.class, boolean.class);

			// The receiver argument is null because createInstance is called as a static method.
			GoPremiumPromotionProvider instance = (GoPremiumPromotionProvider) getInstanceMethod.invoke(null, null, isScreenPromotion);
			goPremiumPromotionProvider = instance;
		} catch (Throwable t) {
			// The stack trace is printed only when the debug flag is on; otherwise the failure is
			// silent.
			if (DebugFlags.GO_PREMIUM_PROMOTION_LOGS.on)
				t.printStackTrace();

			goPremiumPromotionProvider = new GoPremiumPromotionProvider();
		}

		return goPremiumPromotionProvider;
	}

	@Override
	public void start(Runnable task, Runnable secondTask) {
		ActivityUtils.runTask(task);
	}
}
