package app.cache.merge;

/**
 * Pluggable rule for folding two values of one type into a single value.
 */
public interface Merger<T>
{
    /**
     * Merge two objects of type T.
     * @param t1 to merge
     * @param t2 to merge
     * @return the result of merging
     */
    T merge( T t1, T t2 );
}
