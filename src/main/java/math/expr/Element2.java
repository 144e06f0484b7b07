package math.expr;

/**
 * Generic element
 */
public abstract class Element2 {

	/**
	 * Element type
	 */
	private int type;

	/**
	 * Create a new generic element
	 */
	public Element2(int elementType) {
		// The type code is fixed at construction; no setter changes it.
		this.type = elementType;
	}

	/**
	 * Element type
	 *
	 * @return Element type code
	 */
	public int getType() {
		return this.type;
	}

}
