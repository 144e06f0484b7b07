package math.expr;

/**
 * Function element
 */
public abstract class Function extends Element2 {

	/**
	 * Create a new function element
	 */

	protected Function() {
		// Functions carry element type code 0, the same as operators.
		super(0);
	}

}
