/*
 * Lets an IntentHandler be passed where a Kotlin one-argument function is expected: invoke casts
 * its argument to Intent, forwards it to handleIntent, and returns Unit.
 */
package app.login;

import android.content.Intent;

import app.files.IntentHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IntentCallbackAdapter implements Function1 {
    public final IntentHandler callback;

    public IntentCallbackAdapter(IntentHandler intentHandler) {
        this.callback = intentHandler;
    }

    @Override
    public final Object invoke(Object intent) {
        this.callback.handleIntent((Intent) intent);
        return Unit.INSTANCE;
    }
}
