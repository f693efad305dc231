/*
 * Adapts a Runnable to a Kotlin one-argument function: invoke casts the argument to Intent, does
 * not use it, runs the runnable and returns Unit.
 */
package app.login;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RunnableIntentCallback implements Function1 {
    public final Runnable runnable;

    public RunnableIntentCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final Object invoke(Object obj) {
        Intent intent = (Intent) obj;
        this.runnable.run();
        return Unit.INSTANCE;
    }
}
