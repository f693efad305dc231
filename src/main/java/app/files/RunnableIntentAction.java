/*
 * Wraps a Runnable as a Kotlin function over Intent. Invoke ignores the Intent, runs the Runnable
 * and returns Unit.
 */
package app.files;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RunnableIntentAction implements Function1<Intent, Unit> {
	public final Runnable runnable;

	public RunnableIntentAction(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final Unit invoke(Intent event) {
		this.runnable.run();
		return Unit.INSTANCE;
	}
}
