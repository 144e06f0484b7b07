package math.expr;

/**
 * Operator element
 */
public abstract class Operator extends Element2 {

	/**
	 * Create new operator element
	 */
	protected Operator() {
		// Operators carry element type code 0, the same as functions.
		super(0);
	}

}
