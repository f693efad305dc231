/*
 * Adapts an IntentHandler to a Kotlin one-argument function. Each invoke hands the Intent to
 * handleIntent and returns Unit.
 */
package app.files;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IntentConsumer implements Function1<Intent, Unit> {
	public final IntentHandler callback;

	public IntentConsumer(IntentHandler intentHandler) {
		this.callback = intentHandler;
	}

	@Override
	public final Unit invoke(Intent intent) {
		callback.handleIntent(intent);
		return Unit.INSTANCE;
	}
}
