/*
 * Holds one page of items with the cursor for the next page, and can map the page to another item
 * type while keeping its cursor. Four callback interfaces are declared for filtering and
 * transforming items. The transform method uses Transformer, one item at a time.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.List;

public class PaginatedResults<T>
{

    public interface Filter<Q>
    {
        public boolean accept( Q t );
    }

    public interface TransformerAll<Q, R>
    {
        public List<R> transform( List<? extends Q> t );
    }

    public interface Transformer<Q, R>
    {
        public R transform( Q t );
    }
    
    public interface MultiTransformer<Q, R>
    {
        public List<R> transform( List<Q> t );
    }

    private String nextCursor;

    private List<T> items;

    public PaginatedResults()
    {
    }

    public PaginatedResults( String nextCursor )
    {
        this.nextCursor = nextCursor;
    }

    public PaginatedResults( String nextCursor, List<T> items )
    {
        this.nextCursor = nextCursor;
        this.items = items;
    }

    public List<T> getItems()
    {
        return items;
    }

    public String getNextCursor()
    {
        return nextCursor;
    }

    @Override
    public String toString()
    {
        // Needs items to be non-null; the no-argument and cursor-only constructors leave it null.
        StringBuilder builder = new StringBuilder();
        builder.append( "Result size: " ).append( items.size() ).append( "\n" );

        for ( T item : items )
        {
            builder.append( item ).append( "\n" );
        }

        builder.append( "nextCursor = " ).append( nextCursor );

        return builder.toString();
    }

    /**
     * Keeps item order and the same cursor; an empty page maps to an empty page.
     */
    public <B> PaginatedResults<B> transform( Transformer<T, B> transformer )
    {
        List<B> list = new ArrayList<>();

        for ( T item : items )
        {
            list.add( transformer.transform( item ) );
        }

        return new PaginatedResults<>( nextCursor, list );
    }
}
