/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services, not served here). A task
 * that is already complete: either with a result or with an exception. Listeners run at once.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract <X extends Throwable> TResult getResult(@NonNull Class<X> exceptionType) throws X;

    @Nullable
    public abstract Exception getException();

    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener);

    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener);

    @NonNull
    public abstract Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener);

    /** Activity-scoped listener; these tasks are complete already, so it runs at once. */
    @NonNull
    public Task<TResult> addOnSuccessListener(@NonNull android.app.Activity activity, @NonNull OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    /** Activity-scoped listener; these tasks are complete already, so it runs at once. */
    @NonNull
    public Task<TResult> addOnFailureListener(@NonNull android.app.Activity activity, @NonNull OnFailureListener listener) {
        return addOnFailureListener(listener);
    }
}
