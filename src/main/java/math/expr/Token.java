package math.expr;

/**
 * Token
 */
class Token {
	/**
	 * Character
	 */
	String text;
	/**
	 * Type of character
	 */
	int kind;

	/**
	 * Create new character
	 * @param text Text of the character
	 * @param kind Type of the character
	 */
	Token(String text, int kind) {
		// Kind is stored as given, with no range check.
		this.text = text;
		this.kind = kind;
	}
}
