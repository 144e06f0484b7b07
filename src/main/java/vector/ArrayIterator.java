/*
 * List iterator over a plain array, moving a cursor kept by VectorIteratorBase.
 */
package vector;

import java.util.NoSuchElementException;

public final class ArrayIterator extends VectorIteratorBase {
    private final Object[] array;

    public ArrayIterator(Object[] array, int index, int size) {
        super(index, size);
        this.array = array;
    }

    @Override
    public Object next() {
        // Returns the element at the cursor, then advances; from index 2 it yields array[2] and
        // leaves the cursor at 3.
        if (hasNext()) {
            Object[] objArr = this.array;
            int index = getIndex();
            setIndex(index + 1);
            return objArr[index];
        }
        throw new NoSuchElementException();
    }

    @Override
    public Object previous() {
        if (hasPrevious()) {
            Object[] array = this.array;
            // Steps back first, so previous right after that next yields array[2] again.
            setIndex(getIndex() - 1);
            return array[getIndex()];
        }
        throw new NoSuchElementException();
    }
}
