package text.style;

import androidx.compose.runtime.State;

/**
 * Holds a constant boolean value
 */
final class BooleanValue implements State<Boolean> {
	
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
