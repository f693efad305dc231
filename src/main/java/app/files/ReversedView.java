/*
 * Presents a backing list as a List whose order is reversed separately on each side of a pivot
 * index, holding the list itself rather than a copy. Reads, replacements and removals by index go
 * through toBackingIndex, inserts go through fromBackingIndex, and size and clear pass straight to
 * the backing list. Iteration reads through get, so it follows the same mapping, and subList maps
 * its bounds and wraps the backing sublist with the same pivot.
 */
package app.files;

import androidx.annotation.NonNull;

import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class ReversedView<T> extends AbstractList<T> {
    /**
     * Held by reference, so changes made directly to this list show through the view and the other
     * way round.
     */
    public final List<T> list;
    /**
     * Boundary between the two reversed blocks: backing indices below it form the start of the
     * view.
     */
    public int pivot;

    public ReversedView(List<T> list, int pivot) {
        this.list = list;
        this.pivot = pivot;
    }

    // maps a view index to the index in the backing list, reversed on each side of the pivot
    public final int toBackingIndex(int i) {
        int size = size();
        CommonUtils.checkElementIndex(i, size);
        // Example with size 5 and pivot 2: view 0→1, 1→0, 2→4, 3→3, 4→2, so the view reads backing
        // [1, 0, 4, 3, 2].
        return i < pivot ? (pivot - 1) - i : (size - 1) - (i - pivot);
    }

    /**
     * Maps a view position, 0 through size inclusive so an end position is allowed, to a backing
     * position: below pivot it is pivot - i, otherwise size - (i - pivot). With size 5 and pivot
     * 2, positions 0, 1 and 3 give 2, 1 and 4.
     */
    public final int fromBackingIndex(int i) {
        int size = size();
        if (i < 0 || i > size)
            throw new IndexOutOfBoundsException(CommonUtils.badPositionIndex(i, size, "index"));
        return i < pivot ? pivot - i : size - (i - pivot);
    }


    @Override
    public void add(int i, T t) {
        list.add(fromBackingIndex(i), t);
    }

    @Override
    public void clear() {
        // Empties the backing list itself.
        list.clear();
    }

    @Override
    public T get(int i) {
        return list.get(toBackingIndex(i));
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int index) {
        // Reads the view through get; add, remove and set throw UnsupportedOperationException, so
        // changes must go through the list's own methods.
        return new ListIterator<T>() {
            int position = index;

            @Override
            public void add(T o) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean hasNext() {
                // The bound is the backing list's size, read afresh on each call.
                return position < list.size();
            }

            @Override
            public boolean hasPrevious() {
                return position > 0;
            }

            @Override
            public T next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                // The cursor sits between elements: next returns the element at position and then
                // advances, while previous steps back first.
                return get(position++);
            }

            @Override
            public int nextIndex() {
                return position;
            }

            @Override
            public T previous() {
                if (!hasPrevious())
                    throw new NoSuchElementException();
                return get(--position);
            }

            @Override
            public int previousIndex() {
                return position - 1;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void set(T o) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public T remove(int i) {
        return list.remove(toBackingIndex(i));
    }

    @Override
    public void removeRange(int from, int to) {
        subList(from, to).clear();
    }

    @Override
    public T set(int i, T t) {
        return list.set(toBackingIndex(i), t);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    @NonNull
    public List<T> subList(int from, int to) {
        int size = size();
        // Reports the start index first when it lies outside [0, size], then the end index, and
        // otherwise the case of end before start.
        if (from < 0 || to < from || to > size) {
            throw new IndexOutOfBoundsException(
                    from < 0 || from > size
                            ? CommonUtils.badPositionIndex(from, size, "start index")
                            : to < 0 || to > size
                            ? CommonUtils.badPositionIndex(to, size, "end index")
                            : CommonUtils.lenientFormat("end index (%s) must not be less than start index (%s)", to, from));
        }
        // The view range [from, to) becomes backing [fromBackingIndex(to),
        // fromBackingIndex(from)); the ends swap because order is reversed. Example: size 5, pivot
        // 0, view [1, 3) gives backing [2, 4).
        return CommonUtils.reversedView(this.list.subList(fromBackingIndex(to), fromBackingIndex(from)), this.pivot);
    }
}
