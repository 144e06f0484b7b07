/*
 * Index arithmetic for 32-way trie vectors.
 */
package vector;

import persistent.PersistentList;

public abstract class VectorUtils {
    public static final int indexAt(int index, int shift) {
        // Takes the five-bit slot at the given level: index 100 with shift 5 gives 3.
        return (index >> shift) & 31;
    }

    public static final PersistentList emptyVector() {
        return SmallVector.Companion.getEmpty();
    }

    public static final Object[] singlePath(Object obj) {
        Object[] objArr = new Object[32];
        objArr[0] = obj;
        return objArr;
    }

    // Start index of the tail, rounded down to a multiple of 32.
    public static final int trimmedTailOffset(int size) {
        // Clears the low five bits of size-1: size 33 gives 32, size 32 gives 0.
        return (size - 1) & -32;
    }
}
