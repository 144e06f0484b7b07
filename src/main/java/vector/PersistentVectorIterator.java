/*
 * Iterates a persistent vector whose first elements sit in a trie and the rest in a tail array.
 * Its own index is kept in step with a TrieIterator over the trie part.
 */
package vector;

import kotlin.ranges.RangesKt;

public final class PersistentVectorIterator extends VectorIteratorBase {
    private final Object[] tail;
    private final TrieIterator trieIterator;

    public PersistentVectorIterator(Object[] root, Object[] tail, int index, int size, int height) {
        super(index, size);
        this.tail = tail;
        int trimmedTailOffset = VectorUtils.trimmedTailOffset(size);
        // The trie cursor is capped at the trie's length; size 40 gives offset 32, so start index
        // 35 puts it at 32 and later reads come from the tail.
        this.trieIterator = new TrieIterator(root, RangesKt.coerceAtMost(index, trimmedTailOffset), trimmedTailOffset, height);
    }

    @Override
    public Object next() {
        checkHasNext();
        if (this.trieIterator.hasNext()) {
            setIndex(getIndex() + 1);
            return this.trieIterator.next();
        }
        Object[] objArr = this.tail;
        int index = getIndex();
        setIndex(index + 1);
        // The tail slot is the index minus the trie size, so index 35 with trie size 32 reads
        // tail[3].
        return objArr[index - this.trieIterator.getSize()];
    }

    @Override
    public Object previous() {
        checkHasPrevious();
        if (getIndex() > this.trieIterator.getSize()) {
            Object[] objArr = this.tail;
            setIndex(getIndex() - 1);
            return objArr[getIndex() - this.trieIterator.getSize()];
        }
        setIndex(getIndex() - 1);
        return this.trieIterator.previous();
    }
}
