/*
 * Implements an append-only doubly linked list between lazily created head and tail sentinels,
 * guarded by the list's own monitor. The list methods that read or link nodes are synchronized.
 * Every iterator method that touches nodes locks the owning list, so each single call is atomic
 * against appends, clear and other iterators, but a sequence of calls is not. Null is rejected by
 * add(E) and by the iterator's add and set. Unsupported List operations throw
 * UnsupportedOperationException, and clear leaves stranded iterators failing with
 * ConcurrentModificationException.
 */
package com.fenlerel.list;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A synchronized doubly linked list with sentinel nodes.
 *
 * Only appending, clearing and list iterators are supported.
 */
public final class SyncLinkedList<E> implements List<E>
{
    /**
     * The value is null only on the two sentinels and on nodes nulled by clear or by iterator
     * remove, since every insertion path rejects null.
     */
    static final class Node2<E>
    {
        E value;
        Node2<E> prev;
        Node2<E> next;

        public Node2()
        {
        }
    }

    /**
     * The head sentinel has a null prev. It is null before first use and after clear, so linking
     * methods call initSentinels first while holding the lock.
     */
    Node2<E> head;
    /**
     * The tail sentinel has a null next; appends link just before it.
     */
    Node2<E> tail;

    /**
     * Read and written only under the list monitor; listIterator(int) uses it to choose a walking
     * direction.
     */
    int count;

    /**
     * Called only from synchronized methods, so two threads cannot both see head as null and build
     * separate pairs.
     */
    private final void initSentinels()
    {
        if (head == null)
        {
            head = new Node2<E>();
            tail = new Node2<E>();
            head.prev = null;
            head.next = tail;
            tail.prev = head;
            tail.next = null;
        }
    }

    /**
     * Its next field is the node the following next() returns. The fields are guarded by the list
     * monitor rather than the iterator, so calls on one iterator shared between threads are also
     * serialized.
     */
    final class SyncListIterator implements ListIterator<E>
    {
        Node2<E> next;
        Node2<E> lastReturned;

        public SyncListIterator(Node2<E> first)
        {
            next = first;
        }

        private void checkValid()
            throws ConcurrentModificationException
        {
            // Both links are null only on nodes unlinked by clear or by another iterator's remove,
            // so a cursor stranded that way throws here.
            if (next.next == null && next.prev == null)
                throw new ConcurrentModificationException();
        }

        @Override
        public final void add(E value)
        {
            // Locking the list rather than the iterator serializes this splice with add(E), clear
            // and every other iterator.
            synchronized (SyncLinkedList.this)
            {
                checkValid();
                if (value == null)
                    throw new IllegalArgumentException();

                Node2<E> newNode;
                newNode = new Node2<E>();
                newNode.value = value;
                // Inserted before the cursor, so next() is unaffected and previous() returns the
                // new value. lastReturned is cleared so remove and set need a fresh move.
                newNode.next = next;
                newNode.prev = next.prev;

                next.prev = newNode;
                newNode.prev.next = newNode;

                lastReturned = null;
                ++count;
            }
        }

        @Override 
        public final boolean hasNext()
        {
            synchronized (SyncLinkedList.this)
            {
                checkValid();
                // False only when the cursor is the tail sentinel.
                return next.next != null;
            }
        }

        @Override
        public final boolean hasPrevious()
        {
            synchronized (SyncLinkedList.this)
            {
                checkValid();
                // True unless the preceding node is the head sentinel.
                return next.prev.prev != null;
            }
        }

        @Override
        public final E next()
        {
            synchronized (SyncLinkedList.this)
            {
                checkValid();
                if (next.next == null)
                    throw new NoSuchElementException();

                lastReturned = next;
                E ret = next.value;
                next = next.next;
                return ret;
            }
        }

        @Override
        public final int nextIndex()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final E previous()
        {
            synchronized (SyncLinkedList.this)
            {
                checkValid();
                if (next.prev.prev == null)
                    throw new NoSuchElementException();

                // The cursor moves onto the returned node, so after previous() the cursor and
                // lastReturned are the same node.
                next = next.prev;
                lastReturned = next;
                return next.value;
            }
        }

        @Override
        public final int previousIndex()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void remove()
        {
            synchronized (SyncLinkedList.this)
            {
                // Live elements never hold null, so a null value means clear or another remove
                // already nulled the node; this test stands in for checkValid.
                if (lastReturned == null || lastReturned.value == null)
                    throw new IllegalStateException();

                Node2<E> node = lastReturned;
                lastReturned = null;
                // Taking the successor as the cursor covers the previous() case, where the cursor
                // is the removed node itself.
                next = node.next;
                node.next.prev = node.prev;
                node.prev.next = node.next;
                // detach it:
                node.next = null;
                node.prev = null;
                // With links and value nulled, other iterators holding this node fail checkValid
                // or the lastReturned test.
                node.value = null;
                --count;
            }
        }

        @Override
        public final void set(E value)
        {
            synchronized (SyncLinkedList.this)
            {
                checkValid();
                if (lastReturned == null || lastReturned.value == null)
                    throw new IllegalStateException();
                // Refusing null keeps the null-value marker for dead nodes reliable.
                if (value == null)
                    throw new IllegalArgumentException();
                lastReturned.value = value;
            }
        }
    }

    @Override
    public final synchronized ListIterator<E> listIterator()
    {
        initSentinels();

        // head.next is the first element, or tail when the list is empty, giving an iterator
        // positioned before index 0.
        return new SyncListIterator(head.next);
    }

    @Override
    public final synchronized Iterator<E> iterator()
    {
        // Each later call on the returned iterator locks the list separately. Iterating while
        // other threads append or clear can therefore see their changes between steps or hit a
        // ConcurrentModificationException.
        return listIterator();
    }

    @Override
    public final synchronized int size()
    {
        return count;
    }

    @Override
    public final synchronized void clear()
    {
        // allow garbage collector to do its job...
        Node2<E> iter = head;
        // Nulling the sentinels first lets the next add or listIterator rebuild them. The loop
        // then strips links and values from every node.
        head = null; tail = null;
        while (iter != null)
        {
            Node2<E> next = iter.next;
            iter.next = null;
            iter.prev = null;
            iter.value = null;
            iter = next;
        }
        count = 0;
    }

    @Override
    public final boolean isEmpty()
    {
        synchronized (this)
        {
            return count == 0;
        }
    }

    @Override
    public final boolean addAll(int i, Collection<? extends E> collection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Appends a non-null item to the end of the list.
     */
    @Override
    public final synchronized boolean add(E item)
    {
        initSentinels();
        // Null throws IllegalArgumentException, so true is the only value returned.
        if (item != null)
        {
            Node2<E> newNode = new Node2<E>();
            newNode.value = item;
            // Links the node just before tail under the lock; for example, head-A-tail becomes
            // head-A-B-tail and count goes from 1 to 2.
            newNode.next = tail;
            newNode.prev = tail.prev;
            tail.prev = newNode;
            newNode.prev.next = newNode;
            ++count;
            return true;
        } else throw new IllegalArgumentException();
    }

    @Override
    public final void add(int i, E e)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object o)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean containsAll(Collection<?> collection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final E get(int i)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int indexOf(Object o)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int lastIndexOf(Object o)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final synchronized ListIterator<E> listIterator(int index)
    {
        // index may equal count, which gives a cursor past the last element.
        if (index < 0 || index > count)
            throw new IndexOutOfBoundsException();

        initSentinels();

        ListIterator<E> iter;

        // For count 4, count>>1 is 2. Index 1 steps forward once; index 2 starts at tail and steps
        // back twice. The iterator calls re-enter the monitor this method already holds, which
        // Java's reentrant locks allow.
        if (index < count >> 1)
        {
            // it is better to search from the beginning.
            iter = listIterator();
            for (int i = 0; i < index; ++i)
                iter.next();
        }
        else
        {
            // it is better to search from the end.
            iter = new SyncListIterator(tail);
            for (int i = index; i < count; ++i)
                iter.previous();
        }
        return iter;
    }

    @Override
    public final E remove(int i)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object o)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection<?> collection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection<?> collection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final E set(int i, E e)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final List<E> subList(int i, int i1)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object[] toArray()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final <T> T[] toArray(T[] ts)
    {
        throw new UnsupportedOperationException();
    }
}
