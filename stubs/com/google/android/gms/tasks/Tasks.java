/*
 * Stand-in for com.google.android.gms.tasks.Tasks (Google Play services, not served here): makes
 * tasks that are complete already, with a result or an exception.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(@NonNull Exception e) {
        return new Done<>(null, e);
    }

    /** The task is complete already: its result, or its exception wrapped as Play services does. */
    public static <T> T await(@NonNull Task<T> task) throws ExecutionException {
        // Play services throws IllegalStateException when await is called on the main thread; this
        // stub does not check.
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }

    /** As await(task): the stand-in's tasks are complete already, so there is nothing to wait for. */
    public static <T> T await(@NonNull Task<T> task, long timeout, @NonNull java.util.concurrent.TimeUnit unit) throws ExecutionException {
        return await(task);
    }

    static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public <X extends Throwable> T getResult(@NonNull Class<X> exceptionType) throws X {
            if (exception != null && exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            return getResult();
        }

        @Nullable
        @Override
        public Exception getException() {
            return exception;
        }

        @NonNull
        @Override
        public Task<T> addOnCompleteListener(@NonNull OnCompleteListener<T> listener) {
            // Runs the listener at once on the calling thread, whereas Play services posts it to
            // the main thread even for a finished task.
            listener.onComplete(this);
            return this;
        }

        @NonNull
        @Override
        public Task<T> addOnSuccessListener(@NonNull OnSuccessListener<? super T> listener) {
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @NonNull
        @Override
        public Task<T> addOnFailureListener(@NonNull OnFailureListener listener) {
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }
    }
}
