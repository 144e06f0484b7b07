package math.expr;

import java.util.Comparator;

import tokens.Keyword;

/**
 * Keyword list comparator by name<br>
 *
 * for sorting purpose<br>
 *
 */
class NameComparator implements Comparator {

	/**
	 * Name comparator method
	 * @param a First keyword
	 * @param b Second keyword
	 * @return Result of name comparison
	 */
	public int compareByName(final Keyword a, final Keyword b) {
		// Uses String.compareTo, so ordering is by char value: uppercase sorts before lowercase,
		// for example 'Z' before 'a'.
		return a.word.compareTo(b.word);
	}

	/**
	 * Compares two keywords
	 * @param o1 First keyword
	 * @param o2 Second keyword
	 * @return Result of the comparison
	 */
	@Override
	public int compare(final Object o1, final Object o2) {
		Keyword k1 = (Keyword) o1;
		Keyword k2 = (Keyword) o2;
		return compareByName(k1, k2);
	}
}
