package math.expr;

import java.util.Comparator;

import tokens.Keyword;

/**
 * Keyword list comparator by length<br>
 *
 * for sorting purpose<br>
 *
 * descending order<br>
 */
class LengthDescComparator implements Comparator {

	/**
	 * Keyword length comparator method
	 * @param a First keyword
	 * @param b Second keyword
	 * @return Result of length comparison
	 */
	public int compareByLength(final Keyword a, final Keyword b) {
		// Longer keywords sort first: 'sinh' (4) before 'sin' (3), since 3 - 4 = -1. Equal lengths
		// compare as 0.
		return (b.word.length() - a.word.length());
	}

	/**
	 * Compares two keywords
	 * @param o1 First keyword
	 * @param o2 Second keyword
	 * @return Result of the comparison
	 */
	@Override
	public int compare(final Object o1, final Object o2) {
		// Throws ClassCastException if an element is not a Keyword.
		Keyword k1 = (Keyword) o1;
		Keyword k2 = (Keyword) o2;
		return compareByLength(k1, k2);
	}
}
