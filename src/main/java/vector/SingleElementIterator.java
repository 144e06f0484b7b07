/*
 * Iterator over a one-element list: the cursor moves between 0 and 1, both directions return the
 * same element, and the base class checks the bounds.
 */
package vector;

public final class SingleElementIterator extends VectorIteratorBase {
    private final Object element;

    public SingleElementIterator(Object element, int index) {
        super(index, 1);
        this.element = element;
    }

    @Override
    public Object next() {
        checkHasNext();
        setIndex(getIndex() + 1);
        return this.element;
    }

    @Override
    public Object previous() {
        checkHasPrevious();
        setIndex(getIndex() - 1);
        return this.element;
    }
}
