/*
 * A doubly linked list of non-null elements between two sentinel nodes, where every supported
 * operation locks the list object. Only appending, clearing, size queries and list iterators work;
 * the other List methods throw UnsupportedOperationException. ensureSentinels creates the
 * sentinels lazily, so add and listIterator call it before touching head or tail. clear unlinks
 * and nulls every node, sentinels included, so an iterator still holding a node can notice:
 * checkNotDetached throws ConcurrentModificationException when that node has neither neighbour.
 */
package app.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class SyncLinkedList<E> implements List<E> {
    /**
     * Null until ensureSentinels runs, and null again after clear. Its prev stays null, which
     * hasPrevious and previous use to find the front.
     */
    public Node<E> head;     // head.next is the first node.
    /**
     * Its next stays null, which hasNext and next use to find the end.
     */
    public Node<E> tail;     // tail.prev is the last node.
    public int size;

    public static class Node<E> {
        public E value;
        public Node<E> prev;
        public Node<E> next;
    }

    /**
     * Creates and links both sentinels when head is null, so an empty list reads head, tail. It
     * takes no lock itself; add, listIterator() and listIterator(int) call it while holding the
     * list lock.
     */
    public final void ensureSentinels() {
        if(head == null) {
            head = new Node<>();
            tail = new Node<>();
            head.next = tail;
            tail.prev = head;
        }
    }

    public SyncLinkedList() {
    }

    @Override
    public synchronized boolean add(E e) {
        ensureSentinels();
        // Null is rejected because remove and set treat a node whose value is null as already
        // unlinked.
        if(e == null)
            throw new IllegalArgumentException();

        Node<E> node = new Node<>();
        node.value = e;

        // Splices the node in just before the tail sentinel. Appending B to [A]: prev is A and
        // next is tail, giving head, A, B, tail.
        Node<E> next = tail;
        Node<E> prev = tail.prev;
        node.prev = prev;
        node.next = next;
        prev.next = node;
        next.prev = node;

        size++;
        return true;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void clear() {
        // head and tail are nulled first, so the next add or listIterator builds fresh sentinels.
        // The loop then walks from the old head through the old tail and cuts every link.
        Node<E> n = head;
        head = null;
        tail = null;

        while(n != null) {
            Node<E> next = n.next;
            n.next = null;
            n.prev = null;
            n.value = null;
            n = next;
        }

        size = 0;
    }

    @Override
    public boolean contains(@Nullable Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public E get(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOf(@Nullable Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized boolean isEmpty() {
        return size == 0;
    }

    @NonNull
    @Override
    public synchronized Iterator<E> iterator() {
        return listIterator();
    }

    @Override
    public int lastIndexOf(@Nullable Object o) {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public synchronized ListIterator<E> listIterator() {
        ensureSentinels();
        return new NodeListIterator(head.next);
    }

    @Override
    public E remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(@Nullable Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public E set(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized int size() {
        return size;
    }

    @NonNull
    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized ListIterator<E> listIterator(int index) {
        if(index < 0 || index > size)
            throw new IndexOutOfBoundsException();

        ensureSentinels();
        NodeListIterator it;
        // Walks in from whichever end is nearer. With size 5, index 1 is below 2, so it takes one
        // next() from the first node. Index 4 starts at the tail sentinel and steps back once,
        // leaving next on the fifth node. Index 5 takes no steps.
        if(index < size >> 1) {
            it = (NodeListIterator) listIterator();
            while (index > 0) {
                it.next();
                index--;
            }
        }
        else {
            it = new NodeListIterator(tail);
            while (index < size) {
                it.previous();
                index++;
            }
        }
        return it;
    }

    @Override
    public void add(int index, E element) {
        throw new UnsupportedOperationException();
    }

    public class NodeListIterator implements ListIterator<E> {
        /**
         * The node that the next call to next() returns, or the tail sentinel when the cursor is
         * at the end. add inserts just before it.
         */
        public Node<E> next;
        /**
         * The node that remove and set act on. It is null after add or remove, so a second remove,
         * or a set, throws IllegalStateException.
         */
        public Node<E> lastReturned;

        public NodeListIterator(Node<E> next) {
            this.next = next;
        }

        /**
         * Only a node unlinked by clear or remove has both neighbours null; an attached sentinel
         * always keeps one link.
         */
        public final void checkNotDetached() {
            Node<E> n = next;
            if (n.next == null && n.prev == null)
                throw new ConcurrentModificationException();
        }

        @Override
        public void add(E e) {
            synchronized (SyncLinkedList.this) {
                checkNotDetached();
                if(e == null)
                    throw new IllegalArgumentException();
                Node<E> node = new Node<>();
                node.value = e;

                // next.prev is read before it is reassigned, so node.prev gets the old
                // predecessor.
                next.prev.next = node;
                node.prev = next.prev;
                next.prev = node;

                node.next = next;
                lastReturned = null;
                size++;
            }
        }

        @Override
        public boolean hasNext() {
            synchronized (SyncLinkedList.this) {
                checkNotDetached();
                // False only when next is the tail sentinel, whose next is null.
                return next.next != null;
            }
        }

        @Override
        public boolean hasPrevious() {
            synchronized (SyncLinkedList.this) {
                checkNotDetached();
                // False when the node before the cursor is the head sentinel.
                return next.prev.prev != null;
            }
        }

        @Override
        public E next() {
            synchronized (SyncLinkedList.this) {
                checkNotDetached();
                Node<E> n = next;
                Node<E> nn = n.next;
                if(nn == null)
                    throw new NoSuchElementException();

                lastReturned = n;
                E v = n.value;
                next = nn;
                return v;
            }
        }

        @Override
        public int nextIndex() {
            throw new UnsupportedOperationException();
        }

        @Override
        public E previous() {
            synchronized (SyncLinkedList.this) {
                checkNotDetached();
                // Moves the cursor back one node. That node becomes both next and lastReturned, so
                // a following next() returns it again.
                Node<E> n = next.prev;
                if(n.prev == null)
                    throw new NoSuchElementException();

                next = lastReturned = n;
                return n.value;
            }
        }

        @Override
        public int previousIndex() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void remove() {
            synchronized (SyncLinkedList.this) {
                Node<E> n = lastReturned;
                // A null value means the node was already unlinked, for instance by clear, since
                // add and set never store null.
                if(n == null || n.value == null)
                    throw new IllegalStateException();

                lastReturned = null;

                // After next(), this.next already is n's successor. After previous(), it was n
                // itself, so it has to move on before n is unlinked.
                Node<E> next = n.next;
                this.next = next;
                next.prev = n.prev;
                n.prev.next = next;

                n.next = null;
                n.prev = null;
                n.value = null;

                size--;
            }
        }

        @Override
        public void set(E e) {
            synchronized (SyncLinkedList.this) {
                checkNotDetached();
                Node<E> n = lastReturned;
                if(n == null || n.value == null)
                    throw new IllegalStateException();
                if(e == null)
                    throw new IllegalArgumentException();

                n.value = e;
            }
        }
    }
}
