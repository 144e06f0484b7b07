/*
 * An immutable width-height pair.
 */
package connection;

public final class Size
{
	private final int height;
	private final int width;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
    }

	/**
	 * '*' is looked for before 'x', so "640x480" and "640*480" both give width 640 and height 480.
	 * Null throws IllegalArgumentException; a missing separator or non-numeric part throws
	 * NumberFormatException.
	 */
	public static Size parse(String string) {
		if (string == null)
			throw new IllegalArgumentException("string must not be null");

		int pos = string.indexOf('*');
		if (pos < 0)
			pos = string.indexOf('x');
		if (pos < 0)
			throw invalidSize(string);
		try {
			return new Size(Integer.parseInt(string.substring(0, pos)), Integer.parseInt(string.substring(pos + 1)));
		} catch (NumberFormatException ex) {
			throw invalidSize(string);
		}
    }

	private static NumberFormatException invalidSize(String string) {
		throw new NumberFormatException(new StringBuilder(16 + string.length()).append("Invalid Size: \"").append(
				string).append("\"").toString());
    }

	public final int getHeight() {
		return this.height;
    }

	public final int getWidth() {
		return this.width;
    }

	public final boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o)
			return true;
		if (o instanceof Size) {
			Size size = (Size) o;
			return this.width == size.width && this.height == size.height;
		}
		return false;
    }

	/**
	 * Width 1 and height 2 give 65536 ^ 2 = 65538.
	 */
	public final int hashCode() {
		// width is rotated by 16 bits before combining it with height
		return this.height ^ ((this.width << (Integer.SIZE / 2)) | (this.width >>> (Integer.SIZE / 2)));
    }

	/**
	 * Uses 'x', so parse reads the result back.
	 */
	public final String toString() {
		return new StringBuilder(23).append(this.width).append("x").append(this.height).toString();
    }
}
