/*
 * Holds three lists of one type. first and second are marked non-null, third may be null, and the
 * constructor keeps the given references.
 */
package app.cache.holder;

import androidx.annotation.NonNull;

import java.util.List;

public class TripleList<T>
{
    @NonNull
    public final List<T> first;
    @NonNull
    public final List<T> second;
    public final List<T> third;

    public TripleList( @NonNull List<T> first,  @NonNull List<T> second, List<T> third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
