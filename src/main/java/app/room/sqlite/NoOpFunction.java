/*
 * Use the shared INSTANCE. The input is ignored, so any argument, including null, is accepted.
 */
package app.room.sqlite;

import androidx.arch.core.util.Function;

/**
 * Function returning null.
 */
public final class NoOpFunction implements Function {
	public static final NoOpFunction INSTANCE = new NoOpFunction();

	@Override
	public final Object apply(Object o) {
		return null;
	}
}
