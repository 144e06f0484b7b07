/*
 * The byte-array flavour of ArrayPool: one byte per element, with arrays created at exactly the
 * requested length.
 */
package bitmap;

public final class ByteArrayPool implements ArrayPool {
	@Override
	public int getElementSize() {
		return 1;
	}

	@Override
	public String getName() {
		return "ByteArrayPool";
	}

	@Override
	public int getLength(Object o) {
		return byteLength((byte[]) o);
	}
	public int byteLength(byte[] o) {
		return o.length;
	}

	@Override
	public byte[] newArray(int minimumLength) {
		return new byte[minimumLength];
	}
}
