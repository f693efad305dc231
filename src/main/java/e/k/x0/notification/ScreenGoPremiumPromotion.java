/*
 * A promotion that is always enabled, has an empty title and message, and whose refresh, start and
 * component lookup do nothing. isScreenIntent accepts intents whose data URI host is screen,
 * ignoring case.
 */
package e.k.x0.notification;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.office.monetization.GoPremiumPromotion;

public class ScreenGoPremiumPromotion extends GoPremiumPromotion {

	public static boolean isScreenIntent(Intent i) {
		Uri data = i.getData();
		// A missing URI gives a null host, and comparing from the literal side then returns false
		// instead of throwing.
		String host = data != null ? data.getHost() : null;
		return "screen".equalsIgnoreCase(host);
	}

	public ScreenGoPremiumPromotion(String name) {
		super(null);
		_name = name;
	}

	@Override
	public void initWithTagManager() {
		_enabled = true;
		_title = "";
		_message = "";
	}

	@Override
	public void refresh() {
	}

	@Override
	public void startGoPremiumActivity(@NonNull String source) {
	}

	@Override
	public ComponentName getGoPremiumComponent() {
		return null;
	}
}
