/*
 * The int-array flavour of ArrayPool: four bytes per element, with arrays created at exactly the
 * requested length.
 */
package bitmap;

public final class IntArrayPool implements ArrayPool {
	@Override
	public int getElementSize() {
		return 4;
	}

	@Override
	public String getName() {
		return "IntegerArrayPool";
	}

	@Override
	public int getLength(Object o) {
		return intLength((int[]) o);
	}
	public int intLength(int[] o) {
		return o.length;
	}

	@Override
	public int[] newArray(int minimumLength) {
		return new int[minimumLength];
	}
}
