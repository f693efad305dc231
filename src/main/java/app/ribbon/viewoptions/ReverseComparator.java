/*
 * Wraps one comparator and flips the order it gives, so a sort runs from last to first.
 */
package app.ribbon.viewoptions;

import androidx.annotation.NonNull;

import java.util.Comparator;

/** Orders as the given comparator does, backwards. */
public final class ReverseComparator<T> implements Comparator<T> {
    @NonNull
    public final Comparator<T> comparator;

    public ReverseComparator(@NonNull Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int compare(T a, T b) {
        // Swapping the arguments rather than negating the result still works when the comparator
        // returns Integer.MIN_VALUE, whose negation is itself.
        return comparator.compare(b, a);
    }
}
