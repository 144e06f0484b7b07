package text.style;

import Y.A1_2;

/**
 * Holds a constant boolean value
 */
final class BooleanValue implements A1_2 {
	
	/**
	 * Value of this type
	 */
	private final boolean value;
	
	/**
	 * Create new value object
	 * @param value Value object
	 */
	public BooleanValue(boolean value) {
		this.value = value;
	}

	@Override
	public Boolean getValue() {
		// Autoboxed on each call; the value never changes after construction.
		return value;
	}

}
